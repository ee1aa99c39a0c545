/*
 * Shows a dialog that cannot be cancelled and tracks a firmware update through three stages:
 * download, transfer and installation, each with a percent label and a progress bar. When the view
 * is created, one receiver is registered for four broadcast actions, and the host activity, which
 * must be a MainTabletActivity, is asked to start the update. Progress broadcasts update the
 * matching bar, and the first transfer or installation broadcast also fills the previous stage to
 * 100 and reveals the next row. A final message broadcast shows a result dialog chosen by its
 * state code and then closes this one.
 */
package com.rennobex.parrotaudiosuite.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zik.MainTabletActivity;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;

public class UpdatingFirmwareZikDialog extends DialogFragment {

	private ParrotTextView textPercentDownload;
	private ParrotTextView textPercentTransfer;
	private ParrotTextView textPercentInstallation;
	private ProgressBar progressBarDownload;
	private ProgressBar progressBarTransfer;
	private ProgressBar progressBarInstallation;
	private LinearLayout linearPercentTransfer;
	private LinearLayout linearPercentInstallation;
	private ParrotTextView textStep;
	/**
	 * These four actions must match the strings compared in onReceive, since one receiver handles
	 * all of them.
	 */
	private IntentFilter filterDownloadProgress = new IntentFilter(
			"com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_DOWNLOAD_PROGRESS");
	private IntentFilter filterTransferProgress = new IntentFilter(
			"com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_TRANSFER_PROGRESS");
	private IntentFilter filterInstallationProgress = new IntentFilter(
			"com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_INSTALLATION_PROGRESS");
	private IntentFilter filterMes = new IntentFilter(
			"com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_MES");
	/**
	 * Set when dismiss throws inside the receiver, so that the next onResume can close the dialog
	 * instead; reset to false each time the view is created.
	 */
	private boolean isCloseDialog;

	public UpdatingFirmwareZikDialog() {
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ParrotDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_zik_updating_firmware,
				container);
		textStep = (ParrotTextView) v.findViewById(R.id.textStep);
		// The header is the updating-firmware text, a space, the available update from ZikOptions,
		// and a trailing " :".
		final StringBuilder strBldr = new StringBuilder();
		strBldr.append(getResources().getText(R.string.updating_firmware));
		strBldr.append(" ");
		strBldr.append(ZikOptions.getInstance(getActivity()).getAvailableUpdate());
		strBldr.append(" :");
		textStep.setText(strBldr.toString());
		textPercentDownload = (ParrotTextView) v
				.findViewById(R.id.textPercentDownload);
		progressBarDownload = (ProgressBar) v
				.findViewById(R.id.progressBarDownload);
		linearPercentTransfer = (LinearLayout) v
				.findViewById(R.id.linearUpdateTransfer);
		textPercentTransfer = (ParrotTextView) v
				.findViewById(R.id.textPercentTransfer);
		progressBarTransfer = (ProgressBar) v
				.findViewById(R.id.progressBarTransfer);
		linearPercentInstallation = (LinearLayout) v
				.findViewById(R.id.linearUpdateInstallation);
		textPercentInstallation = (ParrotTextView) v
				.findViewById(R.id.textPercentInstallation);
		progressBarInstallation = (ProgressBar) v
				.findViewById(R.id.progressBarInstallation);

		// The receiver is registered before startUpdate is called, so broadcasts sent once the
		// update begins already reach it.
		getActivity().registerReceiver(mReceiver, filterDownloadProgress);
		getActivity().registerReceiver(mReceiver, filterTransferProgress);
		getActivity().registerReceiver(mReceiver, filterInstallationProgress);
		getActivity().registerReceiver(mReceiver, filterMes);
		((MainTabletActivity) getActivity()).startUpdate();
		isCloseDialog = false;
		// Back and outside touches cannot close it; only the message broadcast handler or onResume
		// dismisses it.
		setCancelable(false);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Finishes a close that the receiver could not perform earlier.
		if (isCloseDialog) {
			dismiss();
		}
		GoogleAnaliticsUtil.sendView(getString(R.string.track_zik_firmware_update));		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is removed only here, not on pause, so progress broadcasts still update the
		// views while the dialog is in the background.
		getActivity().unregisterReceiver(mReceiver);
	}

	/**
	 * Receiver for service events.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The "size" extra is used directly as a percent; a missing extra shows 0 %.
			if (action.equals("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_DOWNLOAD_PROGRESS")) {
				int size = intent.getIntExtra("size", 0);
				setProgresBarDownload(size);
			} else if (action
					.equals("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_TRANSFER_PROGRESS")) {
				// The first transfer broadcast finds the row GONE, so download is forced to 100 %
				// and the transfer row is shown; later transfer broadcasts skip this step.
				if (linearPercentTransfer.getVisibility() == View.GONE) {
					setProgresBarDownload(100);
					linearPercentTransfer.setVisibility(View.VISIBLE);
				}
				int size = intent.getIntExtra("size", 0);
				setProgresBarTransfer(size);
			} else if (action
					.equals("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_INSTALLATION_PROGRESS")) {
				// Same pattern one stage later: the first installation broadcast completes the
				// transfer bar and reveals the installation row.
				if (linearPercentInstallation.getVisibility() == View.GONE) {
					setProgresBarTransfer(100);
					linearPercentInstallation.setVisibility(View.VISIBLE);
				}
				int size = intent.getIntExtra("size", 0);
				setProgresBarInstallation(size);
			} else if (action.equals("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_MES")) {
				// A missing state gives 250, which falls to the default branch, so no result
				// dialog is shown but the dialog still closes below.
				final int state = intent.getIntExtra("state", 250);
				switch (state) {
				// State 1 shows the error dialog, and asks Connector to disconnect only when no
				// active network exists; any exception from that call is ignored.
				case 1:
					((MainTabletActivity) getActivity())
							.showDialog(MainTabletActivity.DIALOG_ERROR);
					if (!isNetworkConnected()) {
						try {
							Connector.getInstance().disconnect();
						} catch (Exception e) {
						}
					}
					break;
				case 2:
					((MainTabletActivity) getActivity())
							.showDialog(MainTabletActivity.DIALOG_SUCCESSFUL);
					break;
				case 3:
					((MainTabletActivity) getActivity())
							.showDialog(MainTabletActivity.DIALOG_SUCCESSFUL_RECONNECT);
					break;
				case 4:
					((MainTabletActivity) getActivity())
							.showRemoveBatteryDialog();
					break;
				default:
					break;
				}
				// Runs for every message state, including unknown ones.
				try {
					dismiss();
				} catch (Exception e) {
					isCloseDialog = true;
				}
			}
		}
	};

	/**
	 * Writes the percent with a space before the sign, so 42 becomes "42 %", and sets the bar to
	 * the same value.
	 */
	private void setProgresBarDownload(int percent) {
		textPercentDownload.setText(String.valueOf(percent) + " %");
		progressBarDownload.setProgress(percent);
	}

	private void setProgresBarTransfer(int percent) {
		textPercentTransfer.setText(String.valueOf(percent) + " %");
		progressBarTransfer.setProgress(percent);
	}

	private void setProgresBarInstallation(int percent) {
		textPercentInstallation.setText(String.valueOf(percent) + " %");
		progressBarInstallation.setProgress(percent);
	}

	/**
	 * Returns true whenever an active network is reported, without asking whether it is currently
	 * connected.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		}
			return true;   
	}
}
