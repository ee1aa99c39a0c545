/*
 * Shows the main menu. Its navigation buttons swap the activity's content container for another
 * screen, and its three toggles switch equalizer, audio effects and mixer on the remote service.
 * onCreateView must run first, because it wires the views and loads zikmuOptions, which onResume
 * and updateData read. Each onResume registers the update receiver and binds the service, and
 * onPause undoes both. Both the receiver and the service connection call updateData, which copies
 * the stored flags into the toggles.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rennobex.parrotaudiosuite.activity.BaseActivity;
import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zikmu.PhoneActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotButton;
import com.rennobex.parrotaudiosuite.ui.ParrotToggleButton;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

public class FragmentMenu extends Fragment implements View.OnClickListener {

	private static final boolean DEBUG = false;

	/**
	 * Any broadcast with this action refreshes the toggles, but only while the fragment is
	 * resumed, since the receiver is registered only then.
	 */
	public static final String ACTION_UPDATE_UI = "com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentMenu.ACTION_UPDATE_UI";

	private static final String TAG = "FragmentMenu";

	private FragmentManager fragmentManager;

	private ParrotButton btnAudioEffects;
	private ParrotButton btnSystem;
	private ParrotButton btnMixer;
	private ParrotButton btnPlayer;
	private ParrotButton btnEqualizer;
	private ParrotButton btnHelpdesk;

	private ParrotToggleButton toggleAudioEffects;
	private ParrotToggleButton toggleMixer;
	private ParrotToggleButton toggleEqualizer;

	/**
	 * Null until the service connects, and null again after a disconnect, so every toggle handler
	 * checks it before calling.
	 */
	private IParrotRemoteService mParrotService;
	private IntentFilter filter = new IntentFilter(ACTION_UPDATE_UI);

	// google analitix additional data
	private ZikmuOptions zikmuOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		View v = inflater
		    .inflate(R.layout.fragment_zikmu_menu, container, false);

		btnAudioEffects = (ParrotButton) v.findViewById(R.id.btnAudioEffects);
		btnSystem = (ParrotButton) v.findViewById(R.id.btnSystem);
		btnMixer = (ParrotButton) v.findViewById(R.id.btnMixer);
		btnPlayer = (ParrotButton) v.findViewById(R.id.btnPlayer);
		btnEqualizer = (ParrotButton) v.findViewById(R.id.btnEqualizer);
		btnHelpdesk = (ParrotButton) v.findViewById(R.id.btnHelpdesk);

		btnAudioEffects.setOnClickListener(this);
		btnSystem.setOnClickListener(this);
		btnMixer.setOnClickListener(this);
		btnPlayer.setOnClickListener(this);
		btnEqualizer.setOnClickListener(this);

		// The helpdesk button gets its own listener instead of going through onClick, and it
		// requires the host activity to be a PhoneActivity or the cast throws.
		btnHelpdesk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((PhoneActivity) getActivity()).startHelpdesk();
			}
		});

		toggleAudioEffects = (ParrotToggleButton) v
		    .findViewById(R.id.toggleAudioEffects);
		// The toggles use toggleClicker, not onClick, so a toggle tap never starts a fragment
		// transaction.
		toggleAudioEffects.setOnClickListener(toggleClicker);
		toggleMixer = (ParrotToggleButton) v.findViewById(R.id.toggleMixer);
		toggleMixer.setOnClickListener(toggleClicker);
		toggleEqualizer = (ParrotToggleButton) v
		    .findViewById(R.id.toggleEqualizer);
		toggleEqualizer.setOnClickListener(toggleClicker);

		zikmuOptions = ZikmuOptions.getInstance(this.getActivity());

		// This is the activity's manager, not a child manager, so the transactions in onClick
		// replace the activity-level content container.
		fragmentManager = getActivity().getSupportFragmentManager();

		return v;
	}

	@Override
	public void onClick(View v) {

		// Only the five buttons registered with this listener arrive here, and each one replaces
		// the content container with a new instance of its screen.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

		switch (v.getId()) {

			case R.id.btnEqualizer:
				FragmentEQ speakerEQ = new FragmentEQ();
				ft.replace(R.id.content, speakerEQ);
			break;

			case R.id.btnAudioEffects:
				FragmentAudioEffects audioConf = new FragmentAudioEffects();
				ft.replace(R.id.content, audioConf);
			break;

			case R.id.btnSystem:
				FragmentSystem fs = new FragmentSystem();
				ft.replace(R.id.content, fs);
			break;

			case R.id.btnMixer:
				FragmentMixer sourcesVolume = new FragmentMixer();
				ft.replace(R.id.content, sourcesVolume);
			break;

			case R.id.btnPlayer:
				FragmentPlayer player = new FragmentPlayer();
				ft.replace(R.id.content, player);
			break;
		}

		// Adding to the back stack lets Back return to this menu, which resumes it again and
		// re-runs onResume.
		ft.addToBackStack(null);
		ft.commit();

	}

	@Override
	public void onResume() {
		super.onResume();

		// for google analitix
		zikmuOptions.setNumberOpenMenu(zikmuOptions.getNumberOpenMenu() + 1);
		GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_main_menu));

		// The open-menu event goes out only when the sync option is on, while the screen view
		// above is always sent.
		if(zikmuOptions.isSync()){
			GoogleAnaliticsUtil.zikMuOpenMenu();
		}
		
		((BaseActivity) getActivity()).setMainScreen(true);

		// Registered and bound here and released in onPause, so the receiver and connection live
		// only while the menu is visible; updateData first runs when the binding completes.
		getActivity().registerReceiver(mReceiver, filter);

		getActivity().bindService(new Intent(getActivity(), ParrotService.class),
		    mParrotConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {

		((BaseActivity) getActivity()).setMainScreen(false);

		// This must stay paired with onResume, because unregistering or unbinding something that
		// was never registered throws an IllegalArgumentException.
		getActivity().unregisterReceiver(mReceiver);
		getActivity().unbindService(mParrotConnection);


		super.onPause();
	}

	// listener for menu toggle button
	View.OnClickListener toggleClicker = new View.OnClickListener() {
		public void onClick(View v) {

			switch (v.getId()) {
				case R.id.toggleEqualizer:
					// While unbound the tap sends nothing, and the toggle's checked state is not
					// rolled back here.
					if (mParrotService != null) {

						try {
							mParrotService.setEqualizerZM(toggleEqualizer.isChecked());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				break;

				case R.id.toggleAudioEffects:

					if (mParrotService != null) {
						try {
							mParrotService.setAudioEffects(toggleAudioEffects.isChecked());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

				break;

				case R.id.toggleMixer:

					if (mParrotService != null) {
						try {
							mParrotService.setMixer(toggleMixer.isChecked());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}

				break;
			}

		}
	};

	/**
	 * Passes the same motion event to all three toggles, so one sweep gesture can act on whichever
	 * toggle it crosses.
	 */
	public void sweepToggle(MotionEvent event) {
		toggleAudioEffects.checkSmoothToggle(event);
		toggleMixer.checkSmoothToggle(event);
		toggleEqualizer.checkSmoothToggle(event);
	}

	/**
	 * Reads the stored enabled flags rather than asking the service, so the toggles show whatever
	 * ZikmuOptions holds at the time of the call.
	 */
	public void updateData() {

		// set enable disable current state toggle button

		// set audioEffects
		setAudioEffects(zikmuOptions.isAudioEffectsEnabled());

		// set sourcesVolume
		setMixer(zikmuOptions.isMixerEnabled());

		// set equalizer

		setEqualizer(zikmuOptions.isEqualizerEnabled());

	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits deliveries to this action, so this check only repeats that
			// rule.
			if (intent.getAction().equals(ACTION_UPDATE_UI)) {
				updateData();
			}
		}
	};

	private ServiceConnection mParrotConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// Wraps the raw binder in the AIDL interface, and then updateData syncs the toggles on
			// each new connection.
			mParrotService = IParrotRemoteService.Stub.asInterface(service);
			updateData();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mParrotService = null;
		}

	};

	// private method set toggle

	/**
	 * set audioEffects icon
	 * 
	 * @param isChecked
	 */
	private void setAudioEffects(boolean isChecked) {
		toggleAudioEffects.setChecked(isChecked);
	}

	/**
	 * set sourcesVolume icon
	 * 
	 * @param isChecked
	 */
	private void setMixer(boolean isChecked) {
		toggleMixer.setChecked(isChecked);

	}

	/**
	 * set Equalizer icon
	 * 
	 * @param isChecked
	 */
	private void setEqualizer(boolean isChecked) {
		toggleEqualizer.setChecked(isChecked);
	}

}
