/*
 * Shows a firmware update dialog with a single progress bar and reports success through the host
 * activity, which must be a TabletActivity. While resumed, it listens for update-progress and
 * message broadcasts and binds to ParrotService, and onPause undoes both. A progress broadcast of
 * 100, or any message broadcast, closes the dialog and asks the activity to show
 * DIALOG_SUCCESSFUL. On binding, if the service reports that no update is running, the bar is set
 * to 100 and the same success path runs.
 */
package com.rennobex.parrotaudiosuite.dialogs;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zikmu.TabletActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

public class UpdatingFirmwareZikMuDialog extends DialogFragment {
	private static final String TAG = "UpdateSafirDialog";
	private static final boolean DEBUG = true;
	private ParrotTextView textPercent;
	private ProgressBar progressBar;
	private IntentFilter filterUpdateProgress = new IntentFilter(
			"com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_UPDATE_PROGRESS");
	private IntentFilter filterMes = new IntentFilter(
			"com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_MES");
	private ParrotTextView textStep;
	private ZikmuOptions zikMuOprions;
	/**
	 * Dialog ids passed to TabletActivity.showDialog; only DIALOG_SUCCESSFUL is used in this
	 * class.
	 */
	public static final int DIALOG_PLEASE_RECONNECT = 1;
	public static final int DIALOG_SUCCESSFUL = 2;
	/**
	 * Holds the service proxy while bound; onServiceDisconnected sets it back to null.
	 */
	private IParrotRemoteService mParrotService;

	public UpdatingFirmwareZikMuDialog() {
		super();
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ParrotDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_zikmu_updating_firmware,
				container);
		zikMuOprions = ZikmuOptions.getInstance(getActivity());
		textStep = (ParrotTextView) view.findViewById(R.id.textStep);
		String nameHeader = getActivity().getString(R.string.updating_firmware);
		// The header is the updating-firmware string, a space, and the version from
		// getShowAvvVers.
		nameHeader = nameHeader + " " + zikMuOprions.getShowAvvVers();
		textStep.setText(nameHeader);
		textPercent = (ParrotTextView) view.findViewById(R.id.textPercent);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_firmware_update));
		// Registering and binding here, paired with onPause, means broadcasts sent while paused
		// are missed; on each resume the fresh binding re-checks whether the update is still
		// running.
		getActivity().registerReceiver(mReceiver, filterUpdateProgress);
		getActivity().registerReceiver(mReceiver, filterMes);
		getActivity().bindService(new Intent(getActivity(), ParrotService.class),
				mParrotConnection, Context.BIND_AUTO_CREATE);
		
	}

	@Override
	public void onPause() {
		// Undoes both steps of onResume, so every resume starts with a new registration and
		// binding.
		getActivity().unregisterReceiver(mReceiver);
		getActivity().unbindService(mParrotConnection);
		super.onPause();
		
	}

	/**
	 * Receiver for service events.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_UPDATE_PROGRESS")) {
				int size = intent.getIntExtra("size", 0);
				// At 100 the dialog is closed and the success dialog requested; setProgresBar
				// still runs afterwards with 100.
				if (size == 100) {
					dismiss();
					((TabletActivity)getActivity()).showDialog(DIALOG_SUCCESSFUL);
				}
				setProgresBar(size);
			} else if (action.equals("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_MES")) {
				// Any message broadcast is treated as success; no state extra is read.
				dismiss();
				((TabletActivity)getActivity()).showDialog(DIALOG_SUCCESSFUL);
			}
		}
	};
	private ServiceConnection mParrotConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Wraps the raw binder in the AIDL proxy used for the calls below.
			mParrotService = IParrotRemoteService.Stub.asInterface(service);
			// A RemoteException leaves the dialog open and unchanged.
			try {
				// Runs only when the service says no update is in progress: the bar goes to 100,
				// then the dialog closes and success is shown whatever getStatus returns.
				if(!mParrotService.isSafirUpdating()) {
					setProgresBar(100);
					if(mParrotService.getStatus() == Connector.ST_CONNECTED) {
						dismiss();
						((TabletActivity) getActivity())
										.showDialog(DIALOG_SUCCESSFUL);
					} else {
						dismiss();
						((TabletActivity) getActivity())
								.showDialog(DIALOG_SUCCESSFUL);
					}
				}
			} catch (RemoteException e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mParrotService = null;
		}
	};

	/**
	 * Writes the label with no space before the sign, so 57 becomes "57%", and sets the bar to the
	 * same value.
	 */
	private void setProgresBar(int percent) {
		textPercent.setText(String.valueOf(percent) + "%");
		progressBar.setProgress(percent);
	}
	
	
}
