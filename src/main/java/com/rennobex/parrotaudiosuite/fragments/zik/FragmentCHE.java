/*
 * Runs the concert hall effect screen: it wires the angle and room control and the two room
 * buttons, and keeps the degree and room texts in step with the control. While resumed it binds to
 * ParrotService and listens for a UI update broadcast, and both call updateData, which reloads
 * angle and room from ZikOptions. Changes made on the control come back through the listener
 * callbacks and onClick. Each of these calls checkEnabled first, and the callbacks then send
 * values to the service when it is bound.
 */
package com.rennobex.parrotaudiosuite.fragments.zik;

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
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zik.MainTabletActivity;
import com.rennobex.parrotaudiosuite.activity.zik.ZikBaseActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.AConcertHall;
import com.rennobex.parrotaudiosuite.ui.ConcertHallEffect;
import com.rennobex.parrotaudiosuite.ui.ConcertHallEffectTablet;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

/**
 * Controller of Concert Hall Effect settings
 * 
 */
public class FragmentCHE extends Fragment implements View.OnClickListener,
		AConcertHall.OnConcertHallEffectListener {
	private static final String TAG = "FragmentCHE";
	private static final boolean DEBUG = false;

	private AConcertHall controlSoundEffect;
	private ParrotTextView textAngle;
	private ParrotTextView textRoom;
	private Button btnLeftRoom;
	private Button btnRightRoom;
	private ZikOptions zikOptions;
	private IParrotRemoteService mParrotService;
	/**
	 * Throttle state for onAngleChanging; onAngleChanged compares against lastChangedAgle to avoid
	 * resending the same angle.
	 */
	private long lastTimeChangeAgle;
	private int lastChangedAgle;
	/**
	 * Minimum gap in milliseconds between angle sends while the user is still dragging.
	 */
	private static final long TIME_DELAYED = 1000;

	private LinearLayout linearInvalidMode;

	/**
	 * Action matched by mReceiver; registered only between onResume and onPause.
	 */
	private IntentFilter filter = new IntentFilter(
			"com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_SOUND_EFFECT");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_zik_che, container, false);
		linearInvalidMode = (LinearLayout) v
				.findViewById(R.id.linearInvalidMode);
		// Returning true consumes every touch, so the control beneath cannot be used while the
		// overlay is visible.
		linearInvalidMode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// On tablets the host activity must be a MainTabletActivity or the cast throws; the side
		// selection is moved to the sound effect entry.
		if (AppConfig.isTablet(getActivity())) {
			controlSoundEffect = (ConcertHallEffectTablet) v
					.findViewById(R.id.controlSoundEffect);
			MainTabletActivity mta = (MainTabletActivity) getActivity();
			mta.clearSelection();
			mta.selectSE();
		} else {
			controlSoundEffect = (ConcertHallEffect) v
					.findViewById(R.id.controlSoundEffect);

		}
		controlSoundEffect.setOnStateChangeListener(this);
		textAngle = (ParrotTextView) v.findViewById(R.id.textSpeakersAngle);
		textRoom = (ParrotTextView) v.findViewById(R.id.textRoom);
		btnLeftRoom = (Button) v.findViewById(R.id.btnLeftRoom);
		btnLeftRoom.setOnClickListener(this);
		btnRightRoom = (Button) v.findViewById(R.id.btnRightRoom);
		btnRightRoom.setOnClickListener(this);

		zikOptions = ZikOptions.getInstance(getActivity());

		if (AppConfig.isTablet(getActivity())) {
			final LinearLayout linearLayoutBase = (LinearLayout) v
					.findViewById(R.id.layoutCheBase);
			ViewTreeObserver vto = linearLayoutBase.getViewTreeObserver();
			// One-shot listener: the width becomes 1.03 times the display height while the current
			// height is kept, e.g. 800 px height gives 824 px width. It removes itself because
			// setting layout params triggers another layout pass.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					WindowManager w = getActivity().getWindowManager();
					Display d = w.getDefaultDisplay();
					int height = d.getHeight();

					linearLayoutBase.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (height * 1.03), linearLayoutBase
									.getHeight()));

					ViewTreeObserver vto2 = linearLayoutBase
							.getViewTreeObserver();
					vto2.removeGlobalOnLayoutListener(this);
				}
			});
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnaliticsUtil.sendView(getString(R.string.track_zik_pch));

		// Paired with the unregister and unbind in onPause; these must stay symmetric, since
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		getActivity().registerReceiver(mReceiver, filter);
		getActivity().bindService(new Intent(getActivity(), ParrotService.class),
				mParrotConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mReceiver);
		getActivity().unbindService(mParrotConnection);

	}

	/**
	 * Update the params UI
	 * 
	 */
	private void updateUI() {
		// Appends a degree sign, e.g. 45 becomes "45°".
		String deg = String.valueOf(controlSoundEffect.getDegree()) + '\u00B0';
		String room = controlSoundEffect.getRoomName();
		textAngle.setText(deg);
		textRoom.setText(room);
	}

	public void updateData() {
		Log.e(TAG, "pce connected = " + zikOptions.isConnected());
		/* Lou Reed mode shows the invalid mode overlay with fixed values */
		if (zikOptions.isConnected()) {
			// Lou Reed mode forces 90 degrees and "silent", and the early return skips the stored
			// option values.
			if (zikOptions.isLouReed()) {
				linearInvalidMode.setVisibility(View.VISIBLE);

				controlSoundEffect.setDegree(90);
				controlSoundEffect.setRoomSize("silent");
				updateUI();
				return;
			} else {
				linearInvalidMode.setVisibility(View.GONE);
			}
		} else {
			linearInvalidMode.setVisibility(View.GONE);
		}
		// Reached whether or not the device is connected; shows the values stored in ZikOptions.
		controlSoundEffect.setDegree(zikOptions.getAngleSoundEffect());

		controlSoundEffect.setRoomSize(zikOptions.getRoomSizeSoundEffect());
		updateUI();
	}

	@Override
	public void onAngleChanged(View v, int newAngle) {
		checkEnabled();
		updateUI();
		// Sends the final angle only if it differs from the last throttled send, e.g. a drag whose
		// last throttled send was 60 and which ends on 60 sends nothing. lastChangedAgle is not
		// updated here.
		if (newAngle != lastChangedAgle) {
			sendAngle(newAngle);
		}

	}

	@Override
	public void onAngleChanging(View v, int newAngle) {
		checkEnabled();
		long currentTime = System.currentTimeMillis();
		updateUI();
		// Strictly greater: with a last send at 5000 ms, an event at 5800 is skipped and one at
		// 6001 is sent.
		if (currentTime > lastTimeChangeAgle + TIME_DELAYED) {
			lastTimeChangeAgle = currentTime;
			lastChangedAgle = newAngle;
			sendAngle(newAngle);
		}
	}

	@Override
	public void onRoomSizeChanged(View v, String newRoomSize) {
		checkEnabled();
		sendRoom(newRoomSize);
		updateUI();
	}

	/**
	 * Send the angle to the service
	 * 
	 * @param angle
	 *            - selected angle in degree
	 */
	private void sendAngle(int angle) {
		// Nothing is sent while unbound, and a RemoteException is dropped silently.
		try {
			if (mParrotService != null) {
				mParrotService.setAngleSoundEffect(angle);
			}
		} catch (RemoteException e) {
		}
	}

	/**
	 * Send the room size to the service
	 * 
	 * @param room
	 *            - selected room size
	 */
	private void sendRoom(String room) {

		try {
			if (mParrotService != null) {
				mParrotService.setRoomSizeSoundEffect(room);
			}
		} catch (RemoteException e) {
		}
	}

	@Override
	public void onClick(View v) {
		checkEnabled();

		int count = controlSoundEffect.getCountRoom();
		int selectRoom = controlSoundEffect.getSelectedRoom();
		switch (v.getId()) {
		// The left button moves to the next room index and wraps from count-1 to 0, e.g. with 4
		// rooms, 3 becomes 0.
		case R.id.btnLeftRoom:
			if (selectRoom == (count - 1)) {
				selectRoom = 0;
			} else {
				++selectRoom;
			}
			controlSoundEffect.setSelectRoom(selectRoom);
			updateUI();
			break;
		// The right button moves to the previous index and wraps from 0 to count-1, e.g. 0 becomes
		// 3 with 4 rooms.
		case R.id.btnRightRoom:
			if (selectRoom == 0) {
				selectRoom = count - 1;
			} else {
				--selectRoom;
			}
			controlSoundEffect.setSelectRoom(selectRoom);
			updateUI();
			break;
		}

	}

	/**
	 * When the device is connected but the sound effect is off, turns it on through the service,
	 * refreshes the tablet toggle and returns true; otherwise unlocks the control and returns
	 * false.
	 */
	private boolean checkEnabled() {
		// The host activity must be a ZikBaseActivity.
		boolean isConnected = ((ZikBaseActivity) getActivity()).isConnected();
		if (isConnected && !zikOptions.isSoundEffect()) {
			try {
				if (mParrotService != null) {
					mParrotService.setSoundEffect(true);
				}
			} catch (RemoteException e) {
				Log.e(TAG, e.getMessage());
			}
			if (AppConfig.isTablet(getActivity()))
				((MainTabletActivity) getActivity()).updateDataToggle();
			return true;
		} else {
			controlSoundEffect.setLock(false);
			return false;
		}
	}

	/**
	 * Stores the binder proxy, then loads the current data. On disconnect the reference is
	 * cleared, so the send methods do nothing until the service reconnects.
	 */
	private ServiceConnection mParrotConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mParrotService = IParrotRemoteService.Stub.asInterface(service);
			updateData();
		}

		public void onServiceDisconnected(ComponentName className) {
			mParrotService = null;
		}
	};
	/**
	 * Update the sound effect data on broadcast
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Each broadcast reloads the control from ZikOptions, overwriting any unsent on-screen
		// change.
		@Override
		public void onReceive(Context context, Intent intent) {
			updateData();
		}
	};
	@Override
	public void onLock() {
	}

}
