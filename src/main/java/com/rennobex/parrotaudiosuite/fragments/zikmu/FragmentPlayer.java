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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zikmu.TabletActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.xmlparser.TrackMetadata;

/**
 * The Class FragmentPlayer. This fragment displays player fragment options.
 */
public class FragmentPlayer extends Fragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/** The Constant TAG. */
	private static final String TAG = "FragmentPlayer";
	
	/** The Constant DEBUG. */
	private static final boolean DEBUG = false;
	
	/** The Constant ACTION_UPDATE_UI. */
	public static final String ACTION_UPDATE_UI = "com.rennobex.parrotaudiosuite."
			+ "fragments.zikmu.FragmentPlayer.ACTION_UPDATE_UI";	

	/** The text track info. */
	private ParrotTextView textTrackInfo;

	/** The btn previous. */
	private ImageButton btnPrevious;

	/** The btn playpause. */
	private ImageButton btnPlaypause;

	/** The btn next. */
	private ImageButton btnNext;

	/** The btn volume minus. */
	private ImageButton btnVolumeMinus;

	/** The btn volume plus. */
	private ImageButton btnVolumePlus;

	/** The player list. */
	private LinearLayout playerList;

	/** The fragment manager. */
	private FragmentManager fragmentManager;

	/** The seek volume. */
	private SeekBar seekVolume;

	/** The linear track no info. */
	private LinearLayout linearTrackNoInfo;

	/** The linear track info. */
	private LinearLayout linearTrackInfo;

	/** The parrot options. */
	private ZikmuOptions zikmuOptions;

	/** The last time. */
	private long lastTime;

	/** The last value. */
	private int lastValue;

	/** The Constant TIME_DELAID. */
	private static final long TIME_DELAID = 300;

	/** The filter. */
	private IntentFilter filter = new IntentFilter(ACTION_UPDATE_UI);

	/** The filter2. */
	private IntentFilter filter2 = new IntentFilter("com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE");

	/**
	 * The m parrot service. Parrot service remote stub.
	 */
	private IParrotRemoteService mParrotService;
	
	/** The is lock changed. */
	private boolean isLockChanged = false;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On tablets the host is always cast to TabletActivity, so the side menu can mark the
		// player entry as selected before the view is built.
		if (AppConfig.isTablet(this.getActivity())) {
			TabletActivity ta = (TabletActivity) getActivity();
			ta.clearSelection();
			ta.selectPlayer();
		}

		View v = inflater.inflate(R.layout.fragment_zikmu_player, container,
				false);
		textTrackInfo = (ParrotTextView) v.findViewById(R.id.textTrackInfo);
		textTrackInfo.setSelected(true);
		btnPrevious = (ImageButton) v.findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(this);
		btnPlaypause = (ImageButton) v.findViewById(R.id.btnPlaypause);
		btnPlaypause.setOnClickListener(this);
		btnNext = (ImageButton) v.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		btnVolumeMinus = (ImageButton) v.findViewById(R.id.btnVolumeMinus);
		btnVolumeMinus.setOnClickListener(this);
		btnVolumePlus = (ImageButton) v.findViewById(R.id.btnVolumePlus);
		btnVolumePlus.setOnClickListener(this);
		seekVolume = (SeekBar) v.findViewById(R.id.seekVolume);
		linearTrackInfo = (LinearLayout) v.findViewById(R.id.linearTrackInfo);

		// These two views are only looked up on tablets. On phones they stay null, so every later
		// use of them is guarded by isTablet.
		if (AppConfig.isTablet(this.getActivity())) {
			linearTrackNoInfo = (LinearLayout) v
					.findViewById(R.id.linearTrackNoInfo);
			playerList = (LinearLayout) v.findViewById(R.id.playerList);
		}
		zikmuOptions = ZikmuOptions.getInstance(this.getActivity());

		// On phones the source list is placed once, when the view is created. On tablets it is
		// placed again on every resume instead.
		if (!AppConfig.isTablet(this.getActivity())) {
			fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			FragmentSourceList sources = new FragmentSourceList();
			fragmentTransaction.replace(R.id.playerList, sources);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}
		return v;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Tablets replace the source list on each resume, so it is rebuilt after returning from
		// other screens.
		FragmentSourceList sources = new FragmentSourceList();
		if (AppConfig.isTablet(this.getActivity())) {
			fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.playerList, sources);
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.commit();
		}

		// Binding and both registrations are undone in onPause. Each resume must be matched by one
		// pause, or the bind and the receiver are leaked or released twice.
		getActivity().bindService(
				new Intent(getActivity(), ParrotService.class),
				mParrotConnection, Context.BIND_AUTO_CREATE);
		// One receiver is registered for two filters. The single unregisterReceiver in onPause
		// removes it from both.
		getActivity().registerReceiver(mReceiver, filter);
		getActivity().registerReceiver(mReceiver, filter2);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Mirrors onResume; both calls must stay paired with the bind and register done there.
		getActivity().unbindService(mParrotConnection);
		getActivity().unregisterReceiver(mReceiver);
	}

	/**
	 * The BroadcastReceiver that listens for change service state.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// For the state broadcast, 0 hides the source list and 2 shows it. Any other value
			// leaves the list as it is.
			if (ACTION_UPDATE_UI.equals(action)) {
				updateUI();
			} else if ("com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE".equals(action)) {
				if (AppConfig.isTablet(getActivity())) {
					int state = intent.getIntExtra("state", 0);

					if (state == Connector.ST_NOT_CONNECTED) {
						playerList.setVisibility(View.INVISIBLE);
					} else if (state == Connector.ST_CONNECTED) {
						playerList.setVisibility(View.VISIBLE);					
					}
				}
			}
		}
	};

	/**
	 * The mParrotConnection.
	 */
	private ServiceConnection mParrotConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Refreshes as soon as the stub is available, so the screen shows the current options
			// without waiting for a broadcast.
			mParrotService = IParrotRemoteService.Stub.asInterface(service);
			updateUI();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Cleared on disconnect; the next onServiceConnected sets it again.
			mParrotService = null;
		}
	};

	/**
	 * Updates UI elements when curent service status changed.
	 */
	private void updateUI() {
		// Raised so the onProgressChanged caused by this programmatic setProgress is swallowed
		// rather than sent back to the service as a new volume.
		isLockChanged = true;
		seekVolume.setProgress(zikmuOptions.getSpeakerVolume());
		seekVolume.setOnSeekBarChangeListener(this);
		// Lowered again, as setProgress calls no change when the bar already has the value.
		isLockChanged = false;

		if (zikmuOptions.isPlay()) {
			btnPlaypause.setImageResource(R.drawable.btn_player_pause);
			TrackMetadata trackMetadata = zikmuOptions.getTrackMetadata();

			linearTrackInfo.setVisibility(View.VISIBLE);
			if (AppConfig.isTablet(getActivity())) {
				linearTrackNoInfo.setVisibility(View.GONE);
			}


			// With null metadata the previous track text stays on screen.
			if (trackMetadata != null) {
				String separator = this.getActivity().getResources()
						.getString(R.string.separator_text);
				StringBuffer tackInfo = new StringBuffer();
				// Artist, title and album are joined with the separator, and empty parts are
				// skipped. For example, artist "A", an empty title and album "C" give "A",
				// separator, "C".
				if (trackMetadata.getArtist().length() != 0) {
					tackInfo.append(trackMetadata.getArtist());
				}

				if (trackMetadata.getTitle().length() != 0) {

					if (tackInfo.length() != 0) {
						tackInfo.append(separator);
					}
					tackInfo.append(trackMetadata.getTitle());
				}

				if (trackMetadata.getAlbum().length() != 0) {

					if (tackInfo.length() != 0) {
						tackInfo.append(separator);
					}
					tackInfo.append(trackMetadata.getAlbum());
				}

				textTrackInfo.setText(tackInfo.toString());
			}

		} else {
			btnPlaypause.setImageResource(R.drawable.btn_player_play);
			linearTrackInfo.setVisibility(View.GONE);
			if (AppConfig.isTablet(getActivity())) {
				linearTrackNoInfo.setVisibility(View.VISIBLE);
			}

		}

		if (AppConfig.isTablet(getActivity())) {
			// State stays 0 if the call fails or the service is not bound yet (a broadcast can
			// come first). Here only state 2 shows the list; this method never hides it.
			int state = 0;
			try {
				if (mParrotService != null) {
					state = mParrotService.getStatus();
				}
			} catch (RemoteException e) {
			}
			// 2 means the device is connected
	        if (state == Connector.ST_CONNECTED) {    
	        	playerList.setVisibility(View.VISIBLE);
			}			
		}

	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// service not bound yet
		if (mParrotService == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.btnPrevious:
			try {
				mParrotService.setPlayerPreviosly();
			} catch (RemoteException e) {
			}
			break;

		case R.id.btnPlaypause:
			try {
				mParrotService.setPlayerToggle();
			} catch (RemoteException e) {

			}
			break;

		case R.id.btnNext:
			try {
				mParrotService.setPlayerNext();
			} catch (RemoteException e) {
			}
			break;

		// The local bar moves by 5 only when the status is not 2; at status 2 the bar waits for
		// the service's update. For example, 40 becomes 35. isLockChanged stops that local move
		// from also sending an absolute volume.
		case R.id.btnVolumeMinus:
			isLockChanged = true;
			int progress = seekVolume.getProgress();
			int state = 0;
			try {
				mParrotService.speakerVolumeDown();
	    		state = mParrotService.getStatus();				
			} catch (RemoteException e) {
			}
			 if (state != Connector.ST_CONNECTED) {					
					seekVolume.setProgress(progress - 5);
			}	
			// Lowered again, as no change comes at status 2 or with the bar at its end.
			isLockChanged = false;
			break;

		case R.id.btnVolumePlus:
			isLockChanged = true;
			 int progress1 = seekVolume.getProgress();
			 int state1 = 0;
			try {
				mParrotService.speakerVolumeUp();
				state1 = mParrotService.getStatus();
			} catch (RemoteException e) {
			}
			if (state1 != Connector.ST_CONNECTED) {	
					seekVolume.setProgress(progress1 + 5);
			}		
			isLockChanged = false;
			break;

		default:
			break;
		}

	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (!isLockChanged) {

			// Sends at most one volume every 300 ms while dragging. For example, after a send at
			// t=1000, changes up to t=1300 are dropped. lastValue records what was last sent.
			if ((lastTime + TIME_DELAID) < System.currentTimeMillis()) {
				lastTime = System.currentTimeMillis();
				lastValue = progress;
				try {
					mParrotService.setSpeakerVolume(progress);
				} catch (Exception e) {
				}
			}

			
		} else {
			// Consumes the lock, so exactly one change after a programmatic update is skipped.
			isLockChanged = false;
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// When touch ends, sends the final position in case throttling dropped it. Nothing is sent
		// if it equals the last value sent, or before the service is bound.
		if (seekBar.getProgress() != lastValue && mParrotService != null) {
			lastValue = seekBar.getProgress();
			try {
				mParrotService.setSpeakerVolume(seekBar.getProgress());
			} catch (RemoteException e) {
			}
		}

	}

}
