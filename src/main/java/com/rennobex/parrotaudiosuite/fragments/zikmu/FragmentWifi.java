/*
 * Shows a connected device's Wi-Fi settings and lets the user change them, working through a bound
 * remote service and the cached ZikmuOptions. onResume binds ParrotService and registers one
 * receiver for two broadcasts, and onPause undoes both. When the service connects, the fragment
 * asks it to refresh Wi-Fi, then rebuilds the network list in updateData unless the device is not
 * connected. Each ACTION_UPDATE_UI broadcast repeats that rebuild, and a state-change broadcast
 * switches the screen to a not-connected view. User actions go through onClick, which may first
 * show a warning dialog, and then call the service or open another fragment, catching and ignoring
 * any RemoteException.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zikmu.ZikmuBaseActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.ui.ParrotTextView;
import com.rennobex.parrotaudiosuite.ui.ParrotToggleButtonHor;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;
import com.rennobex.parrotaudiosuite.util.StrUtil;
import com.rennobex.parrotaudiosuite.xmlparser.Network;
import com.rennobex.parrotaudiosuite.xmlparser.WifiSettings;

import java.util.ArrayList;

public class FragmentWifi extends Fragment implements View.OnClickListener {
	private static final boolean DEBUG = true;
	private static final String TAG = "FragmentWifi";
	public static final String ACTION_UPDATE_UI = "com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentWifi.ACTION_UPDATE_UI";
	/**
	 * Both filters are registered in onResume with the same mReceiver, which tells the two
	 * broadcasts apart by their action.
	 */
	private IntentFilter filter = new IntentFilter(ACTION_UPDATE_UI);
	private IntentFilter filter2 = new IntentFilter(
			"com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE");
	/**
	 * Networks as last rendered by updateData, possibly with a SoloNet entry added at index 0;
	 * each row's tag is its index here, and changeNetwork reads the network back by that index.
	 */
	private ArrayList<Network> list;
	private ZikmuOptions zikmuOptions;
	/**
	 * Request codes passed to showWifiAlert to pick the action to run once the warning is
	 * confirmed; they only need to be distinct from each other.
	 */
	private static final int RESTORE_DEFAULTS = 111;
	private static final int PRESS_WPS = 222;
	private static final int CHANGE_NETWORK = 333;
	private static final int CONFIGURE_OTHER_NETWORK = 444;
	private static final int TOGGLE_WIFI = 555;
	private static final int TOGGLE_WIFI_TAB = 777;
	private ToggleButton toggleWifi;
	private LinearLayout linearOther, linearStatus, linearRestoreDeafult,
			linearWifiControls;
	private ParrotTextView textStatus;
	private ProgressBar progressSeaching, progressRestoring;
	/**
	 * The WPS wait dialog, created anew by each pressWPS; it is dismissed on abort, on back, in
	 * onPause, on disconnect, or once updateData finds WPS disabled.
	 */
	private ProgressDialog progress;
	private IParrotRemoteService mParrotService;
	private Connector connector;
	private FragmentManager fragmentManager;
	private View v;
	private ParrotToggleButtonHor toggleWifiTab;
	private ImageView imgWps;
	/**
	 * Set in onCreateView for firmware 2.00.09 and later; it enables the marked "connected" row
	 * with its IP and the per-row connecting spinner.
	 */
	private boolean isShowConnectState = false;

	/**
	 * Tablets only: a touch on toggleWifiTab is forwarded to performClick, which reaches onClick;
	 * returning false lets the view also handle the event itself.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (toggleWifiTab != null) {
				toggleWifiTab.performClick();
			}
			return false;
		}
	};

	private ServiceConnection mParrotConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			if (DEBUG) {
				Log.v(TAG, "onServiceConnected()");
			}
			// mParrotService stays null until this callback arrives, which happens some time after
			// bindService in onResume.
			mParrotService = IParrotRemoteService.Stub.asInterface(service);
			try {
				// This is the service's refresh call, not this fragment's private updateWifi.
				mParrotService.updateWifi();
			} catch (RemoteException e) {
			}
			try {
				// 0: the device is not connected
				if (mParrotService.getStatus() == Connector.ST_NOT_CONNECTED) {

					// Same not-connected view as in mReceiver: the status text replaces the list
					// and the "other network" row, and the method returns early so updateData is
					// not run.
					linearStatus.setVisibility(View.VISIBLE);
					progressSeaching.setVisibility(View.GONE);
					textStatus.setVisibility(View.VISIBLE);
					textStatus.setText(R.string.zikmu_not_connected);
					LinearLayout listView = (LinearLayout) v
							.findViewById(R.id.listWifiNetworks);
					listView.removeAllViewsInLayout();
					listView.setVisibility(View.GONE);
					linearOther.setVisibility(View.GONE);
					if (progress != null && progress.isShowing()) {
						Log.v(TAG,
								"onServiceConnected Connector.ST_NOT_CONNECTED WPS  dismiss");
						progress.dismiss();
					}
					return;
				}
			} catch (RemoteException e) {
			}
			updateData();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (DEBUG) {
				Log.v(TAG, "onServiceDisconnected()");
			}
			// Set again only by the next onServiceConnected.
			mParrotService = null;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Phones and tablets use different toggle widgets, so exactly one of toggleWifi and
		// toggleWifiTab is non-null; updateWifi and the cancel branch of showWifiAlert depend on
		// this.
		v = inflater.inflate(R.layout.fragment_zikmu_wifi, container, false);
		if (AppConfig.isTablet(getActivity())) {
			toggleWifiTab = (ParrotToggleButtonHor) v
					.findViewById(R.id.toggleWifiTab);
			toggleWifiTab.setOnTouchListener(touchListener);
			toggleWifiTab.setOnClickListener(this);
		} else {
			toggleWifi = (ToggleButton) v.findViewById(R.id.toggleWifi);
			toggleWifi.setOnClickListener(this);
		}

		linearOther = (LinearLayout) v.findViewById(R.id.linearOther);
		linearStatus = (LinearLayout) v.findViewById(R.id.linearStatus);

		textStatus = (ParrotTextView) v.findViewById(R.id.textStatus);
		progressSeaching = (ProgressBar) v.findViewById(R.id.progressSeaching);
		progressRestoring = (ProgressBar) v
				.findViewById(R.id.progressRestoring);
		linearOther.setOnClickListener(this);
		linearRestoreDeafult = (LinearLayout) v
				.findViewById(R.id.linearRestoreDefault);
		linearRestoreDeafult.setOnClickListener(this);
		imgWps = (ImageView) v.findViewById(R.id.imgWps);
		imgWps.setOnClickListener(this);
		linearWifiControls = (LinearLayout) v
				.findViewById(R.id.linearWifiControls);
		zikmuOptions = ZikmuOptions.getInstance(getActivity());
		// Must run after zikmuOptions and linearWifiControls are assigned, because it reads the
		// first and changes the second.
		updateWifi();
		fragmentManager = getActivity().getSupportFragmentManager();
		connector = Connector.getInstance();
		// connection state is shown from this firmware version on
		if (StrUtil.compareVersionNumber(zikmuOptions.getFirmwareVersion(),
				"2.00.09") != -1) {
			isShowConnectState = true;
		}
		return v;
	}

	/**
	 * Syncs whichever toggle exists with isWifiEnabled and shows the Wi-Fi controls only while
	 * Wi-Fi is enabled; if neither toggle exists, nothing changes.
	 */
	private void updateWifi() {
		if ((toggleWifi != null) && (zikmuOptions.isWifiEnabled())) {
			toggleWifi.setChecked(true);
			linearWifiControls.setVisibility(View.VISIBLE);
		} else if ((toggleWifiTab != null) && (zikmuOptions.isWifiEnabled())) {
			toggleWifiTab.setChecked(true);
			linearWifiControls.setVisibility(View.VISIBLE);
		} else if ((toggleWifi != null) && (!zikmuOptions.isWifiEnabled())) {
			toggleWifi.setChecked(false);
			linearWifiControls.setVisibility(View.GONE);
		} else if ((toggleWifiTab != null) && (!zikmuOptions.isWifiEnabled())) {
			toggleWifiTab.setChecked(false);
			linearWifiControls.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_wifi));
		// BIND_AUTO_CREATE starts the service if needed; the binder arrives asynchronously in
		// mParrotConnection.
		getActivity().bindService(
				new Intent(getActivity(), ParrotService.class),
				mParrotConnection, Context.BIND_AUTO_CREATE);
		if (DEBUG) {
			Log.v(TAG, "bind parrot service");
		}
		// One receiver is registered for two filters, and the single unregisterReceiver call in
		// onPause removes both registrations.
		getActivity().registerReceiver(mReceiver, filter);
		getActivity().registerReceiver(mReceiver, filter2);
	}

	@Override
	public void onPause() {
		if (DEBUG) {
			Log.v(TAG, "unBind parrot service");
		}
		getActivity().unregisterReceiver(mReceiver);
		getActivity().unbindService(mParrotConnection);
		// If WPS is still active when the screen is left, the dialog is closed and the same
		// pressWps call used to start WPS is sent again, as the abort button also does.
		if (zikmuOptions.isWpsEnabled() && progress != null) {
			Log.v(TAG, "onPause  Wps  dismiss");
			progress.dismiss();
			try {
				mParrotService.pressWps();
			} catch (RemoteException e) {
			}
		}
		super.onPause();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Called when the BroadcastReceiver gets an Intent it's registered to
		// receive
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (ACTION_UPDATE_UI.equals(action)) {
				// Toggle and list are both rebuilt from the updated ZikmuOptions.
				updateWifi();
				updateData();
				// 1: still connecting
				if (zikmuOptions.getWifiStatus() != 1) {
					((ZikmuBaseActivity) getActivity()).stopConnectProgress();
				}
			} else if ("com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE"
					.equals(action)) {
				// A missing extra defaults to 0, which the note in onServiceConnected gives as the
				// not-connected status, so it also takes this branch.
				int state = intent.getIntExtra("state", 0);
				if (state == Connector.ST_NOT_CONNECTED) {

					linearStatus.setVisibility(View.VISIBLE);
					progressSeaching.setVisibility(View.GONE);
					textStatus.setVisibility(View.VISIBLE);
					textStatus.setText(R.string.zikmu_not_connected);
					LinearLayout listView = (LinearLayout) v
							.findViewById(R.id.listWifiNetworks);
					listView.removeAllViewsInLayout();
					listView.setVisibility(View.GONE);
					linearOther.setVisibility(View.GONE);
					if (progress != null && progress.isShowing()) {
						Log.v(TAG,
								"onReceive Connector.ST_NOT_CONNECTED WPS  dismiss");
						progress.dismiss();
					}
					// Unlike the branch in onServiceConnected, this one also clears a pending
					// restore, re-enabling the restore row that restoreDefaults disabled.
					progressRestoring.setVisibility(View.GONE);
					linearRestoreDeafult.setClickable(true);
				}

			}
		}
	};

	/**
	 * Replaces the content container with FragmentOtherNet and adds the change to the back stack,
	 * so Back returns here; this fragment's onPause runs as it is replaced.
	 */
	private void configureOtherNetwork() {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		FragmentOtherNet fon = new FragmentOtherNet();
		ft.replace(R.id.content, fon);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		// For every control: when the connector reports a TCP link and Ethernet is not connected,
		// the action waits behind showWifiAlert with its request code; otherwise it runs at once.
		switch (v.getId()) {
		case R.id.toggleWifi:
			if (connector.isTCPConnected() && !zikmuOptions.isEthernetConnected()) {
				showWifiAlert(TOGGLE_WIFI);
			} else {
				setToggleWifi();
			}
			break;
		case R.id.imgWps:
			if (connector.isTCPConnected() && !zikmuOptions.isEthernetConnected()) {
				showWifiAlert(PRESS_WPS);
			} else {
				pressWPS();
			}
			break;
		case R.id.linearOther:
			if (connector.isTCPConnected() && !zikmuOptions.isEthernetConnected()) {
				showWifiAlert(CONFIGURE_OTHER_NETWORK);
			} else {
				configureOtherNetwork();
			}
			break;
		case R.id.linearRestoreDefault:
			if (connector.isTCPConnected() && !zikmuOptions.isEthernetConnected()) {
				showWifiAlert(RESTORE_DEFAULTS);
			} else {
				showRestoreDialog();
			}
			break;
		case R.id.toggleWifiTab:
			if (connector.isTCPConnected() && !zikmuOptions.isEthernetConnected()) {
				showWifiAlert(TOGGLE_WIFI_TAB);
			} else {
				setToggleWifiTab();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A ToggleButton has already flipped its checked state before onClick runs, so isChecked is
	 * the value the user just chose.
	 */
	private void setToggleWifi() {
		try {
			mParrotService.enableWifi(toggleWifi.isChecked());
		} catch (RemoteException e) {
		}
		if (!toggleWifi.isChecked()) {
			linearWifiControls.setVisibility(View.GONE);
		} else {
			linearWifiControls.setVisibility(View.VISIBLE);
		}
	}

	private void setToggleWifiTab() {
		try {
			mParrotService.enableWifi(toggleWifiTab.isChecked());
		} catch (RemoteException e) {
		}
		if (!toggleWifiTab.isChecked()) {
			linearWifiControls.setVisibility(View.GONE);
		} else {
			linearWifiControls.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows a dialog with an abort button and then starts WPS; a touch outside the dialog cannot
	 * close it, so only abort, back, or code can.
	 */
	private void pressWPS() {
		GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_wifi_wps));
		progress = new ProgressDialog(getActivity());
		progress.setButton(getActivity().getString(R.string.abort),
				wpsOnClickListener);
		progress.setMessage(getActivity().getString(
				R.string.waiting_connection));
		progress.show();
		progress.setCanceledOnTouchOutside(false);
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back closes the dialog and aborts WPS with another pressWps call; returning
				// false keeps the default key handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (progress != null) {
						Log.v(TAG, "onKey KEYCODE_BACK Wps  dismiss");
						progress.dismiss();
						GoogleAnaliticsUtil
								.sendView(getString(R.string.track_zikmu_wifi));
						try {
							mParrotService.pressWps();
						} catch (RemoteException e) {
						}
					}
				}
				return false;
			}
		});
		try {
			mParrotService.pressWps();
		} catch (RemoteException e) {
		}
	}

	/**
	 * Restore runs only through the OK button; Cancel just closes the dialog.
	 */
	private void showRestoreDialog() {
		AlertDialog mDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.title_dialog_restore)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								restoreDefaults();
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
		mDialog.show();

	}

	/**
	 * Does nothing unless the connector reports a connection; the spinner stays and the row stays
	 * disabled until updateData draws a SoloNet row or the not-connected broadcast arrives.
	 */
	private void restoreDefaults() {
		if (connector.isConnected()) {
			progressRestoring.setVisibility(View.VISIBLE);
			linearRestoreDeafult.setClickable(false);
			try {
				mParrotService.restoreDefault();
			} catch (RemoteException e) {
			}
		}
	}

	/**
	 * The positive button runs the deferred action, and CHANGE_NETWORK uses the row saved in
	 * selectedNetwork.
	 */
	private void showWifiAlert(final int action) {

		AlertDialog mDialog = new AlertDialog.Builder(getActivity())
				.setMessage(R.string.title_dialog_wifi_warning)
				.setPositiveButton(R.string.alert_dialog_continue,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								switch (action) {
								case PRESS_WPS:
									pressWPS();
									break;
								case RESTORE_DEFAULTS:
									restoreDefaults();
									break;
								case CHANGE_NETWORK:
									changeNetwork(selectedNetwork);
									break;
								case CONFIGURE_OTHER_NETWORK:
									configureOtherNetwork();
									break;
								case TOGGLE_WIFI:
									setToggleWifi();
									break;
								case TOGGLE_WIFI_TAB:
									setToggleWifiTab();
									break;

								default:
									break;
								}
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// A cancelled toggle is flipped back because the button changed
								// state before this dialog appeared: turning Wi-Fi on and then
								// cancelling leaves it off, and enableWifi is never sent.
								switch (action) {
								case TOGGLE_WIFI:
									if (toggleWifi.isChecked()) {
										toggleWifi.setChecked(false);
									} else {
										toggleWifi.setChecked(true);
									}
									break;
								case TOGGLE_WIFI_TAB:
									if (toggleWifiTab.isChecked()) {
										toggleWifiTab.setChecked(false);
									} else {
										toggleWifiTab.setChecked(true);
									}
									break;
								default:
									break;
								}
								dialog.dismiss();
							}
						}).create();
		mDialog.show();

	}

	/**
	 * Abort button of the WPS dialog: sends pressWps to stop WPS, closes the dialog and reports
	 * the plain Wi-Fi view again.
	 */
	DialogInterface.OnClickListener wpsOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			try {
				mParrotService.pressWps();
			} catch (RemoteException e1) {
			}
			dialog.dismiss();
			GoogleAnaliticsUtil.sendView(getString(R.string.track_zikmu_wifi));
		}
	};

	/**
	 * Builds the network rows from ZikmuOptions in three states: Wi-Fi disabled hides everything,
	 * an empty list shows the search spinner and requests a scan, and a non-empty list draws one
	 * row per network; a null list while Wi-Fi is enabled leaves the view as it was.
	 */
	public void updateData() {
		list = zikmuOptions.getWifiNets();
		boolean isSoloNet = false;
		WifiSettings set = zikmuOptions.getWifiSource();
		// The length check keeps substring(0, 7) in range: the SSID "SoloNet_12" yields "SoloNet",
		// so a synthetic row is placed first in a new list, while "Home" is skipped.
		if (set.getSsid().length() > 6 && list != null) {
			String ssidSolo = set.getSsid().substring(0, 7);
			if (ssidSolo.contains("SoloNet")) {
				Network soloNet = new Network();
				soloNet.setSsid(set.getSsid());
				ArrayList<Network> list2 = new ArrayList<Network>();
				list2.add(soloNet);
				list2.addAll(list);
				list = list2;
				isSoloNet = true;
			}
		}
		LinearLayout listView = (LinearLayout) v
				.findViewById(R.id.listWifiNetworks);
		if (!zikmuOptions.isWifiEnabled()) {
			listView.removeAllViewsInLayout();
			listView.setVisibility(View.GONE);
			linearOther.setVisibility(View.GONE);
			if (list != null) {
				list.clear();
			}
		} else if (zikmuOptions.isWifiEnabled() && list != null
				&& list.isEmpty()) {
			linearStatus.setVisibility(View.VISIBLE);
			textStatus.setVisibility(View.GONE);
			progressSeaching.setVisibility(View.VISIBLE);
			try {
				mParrotService.scanWifi();
			} catch (RemoteException e) {
			}
		} else if (list != null && list.size() != 0) {
			linearStatus.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.removeAllViewsInLayout();
			for (int i = 0; i < list.size(); i++) {
				Network net = list.get(i);
				View convertView = null;
				// Only the first row can take this branch, because isSoloNet is reset inside it;
				// the row gets no click listener, so changeNetwork never reads index 0 for it.
				if (isSoloNet) {
					convertView = getLayoutInflater(null).inflate(
							R.layout.wifi_network_item, null);
					TextView tvNetAddress = (TextView) convertView
							.findViewById(R.id.textWifiNetwork);
					tvNetAddress.setText(net.getSsid());
					tvNetAddress.setTextColor(getResources().getColor(
							R.color.blue_text));
					ImageView imgCheckMark = (ImageView) convertView
							.findViewById(R.id.imgCheckMark);
					imgCheckMark.setVisibility(View.VISIBLE);
					ImageView imgLock = (ImageView) convertView
							.findViewById(R.id.imgLock);
					ImageView imgSignal = (ImageView) convertView
							.findViewById(R.id.imgSignal);
					ImageView imgNext = (ImageView) convertView
							.findViewById(R.id.imgNext);
					imgNext.setVisibility(View.INVISIBLE);
					imgLock.setVisibility(View.INVISIBLE);
					imgSignal.setVisibility(View.INVISIBLE);
					isSoloNet = false;
					// A SoloNet row ends a pending restore, hiding its spinner and re-enabling the
					// restore row.
					progressRestoring.setVisibility(View.GONE);
					linearRestoreDeafult.setClickable(true);
				} else if (isShowConnectState
						&& (net.getSsid().equals(set.getSsid()))
						&& (zikmuOptions.getWifiStatus() == 2)) {
					convertView = getLayoutInflater(null).inflate(
							R.layout.wifi_network_item_marked, null);
					TextView tvNetAddress = (TextView) convertView
							.findViewById(R.id.textWifiNetwork);
					tvNetAddress.setText(net.getSsid());
					TextView tvNetAddressSub = (TextView) convertView
							.findViewById(R.id.textWifiNetworkSub);
					ImageView imgCheckMark = (ImageView) convertView
							.findViewById(R.id.imgCheckMark);
					imgCheckMark.setVisibility(View.VISIBLE);
					String ip;
					// The IP reported for the Wi-Fi link is used when it is longer than 6
					// characters; otherwise the IP from the Wi-Fi source settings is used.
					if ((zikmuOptions.getWifiIP() != null)
							&& (zikmuOptions.getWifiIP().length() > 6)) {
						ip = zikmuOptions.getWifiIP();
					} else {
						ip = set.getIp();
					}
					int dot1 = ip.indexOf(".");
					int dot2 = ip.indexOf(".", dot1 + 1);
					String substr = ip.substring(0, dot2);
					// link-local address: the device assigned itself an IP
					if (substr.contains("169.254")) {
						imgCheckMark.setImageResource(R.drawable.red_check_mark);
						tvNetAddress.setTextColor(getResources().getColor(
								R.color.red_text));
						tvNetAddressSub.setTextColor(getResources().getColor(
								R.color.red_text));
						tvNetAddressSub.setText(getString(R.string.wifi_mode_autoip)+" "+ip);
					} else {
						imgCheckMark
								.setImageResource(R.drawable.blue_check_mark);
						tvNetAddress.setTextColor(getResources().getColor(
								R.color.blue_text));
						tvNetAddressSub.setTextColor(getResources().getColor(
								R.color.blue_text));
						tvNetAddressSub.setText(getString(R.string.wifi_mode_ip)+" "+ip);
					}
					ImageView imgLock = (ImageView) convertView
							.findViewById(R.id.imgLock);
					ImageView imgSignal = (ImageView) convertView
							.findViewById(R.id.imgSignal);
					switchSignal(net.getQuality(), imgSignal);
					ImageView imgNext = (ImageView) convertView
							.findViewById(R.id.imgNext);
					if (net.getEncryption().equals("Open")) {
						imgNext.setVisibility(View.INVISIBLE);
						imgLock.setVisibility(View.INVISIBLE);
					} else {
						imgNext.setVisibility(View.VISIBLE);
						imgLock.setVisibility(View.VISIBLE);
					}
					convertView.setOnClickListener(wifiListClickListener);
				} else {
					convertView = getLayoutInflater(null).inflate(
							R.layout.wifi_network_item, null);
					TextView tvNetAddress = (TextView) convertView
							.findViewById(R.id.textWifiNetwork);
					tvNetAddress.setText(net.getSsid());
					ImageView imgCheckMark = (ImageView) convertView
							.findViewById(R.id.imgCheckMark);
					// Newer firmware shows a spinner only on the network being joined; older
					// firmware just shows the check mark on the current SSID, so other rows keep
					// the layout's default.
					if (isShowConnectState) {
						ProgressBar progress = (ProgressBar) convertView
								.findViewById(R.id.progressConnecting);
						if (net.getSsid().equals(set.getSsid())
								&& (zikmuOptions.getWifiStatus() == 1)) {
							progress.setVisibility(View.VISIBLE);
							imgCheckMark.setVisibility(View.GONE);
						}
					} else if (net.getSsid().equals(set.getSsid())
							&& !isShowConnectState) {
						imgCheckMark.setVisibility(View.VISIBLE);
					}
					ImageView imgLock = (ImageView) convertView
							.findViewById(R.id.imgLock);
					ImageView imgSignal = (ImageView) convertView
							.findViewById(R.id.imgSignal);
					switchSignal(net.getQuality(), imgSignal);
					ImageView imgNext = (ImageView) convertView
							.findViewById(R.id.imgNext);
					if (net.getEncryption().equals("Open")) {
						imgNext.setVisibility(View.INVISIBLE);
						imgLock.setVisibility(View.INVISIBLE);
					} else {
						imgNext.setVisibility(View.VISIBLE);
						imgLock.setVisibility(View.VISIBLE);
					}
					convertView.setOnClickListener(wifiListClickListener);
				}
				// On phones the first row gets bg_item and later rows bg_item_multy; on tablets
				// every row gets the same background.
				if (!AppConfig.isTablet(getActivity())) {
					if (i != 0) {
						convertView.setBackgroundResource(R.drawable.bg_item_multy);
					} else {
						convertView.setBackgroundResource(R.drawable.bg_item);
					}
				} else {
					convertView
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.bg_tablet_list_selected));
				}
				convertView.setTag(i);
				listView.addView(convertView);
			}
			linearOther.setVisibility(View.VISIBLE);
		}
		// The WPS dialog closes as soon as the options report WPS off, for example once the device
		// finishes WPS.
		if ((!zikmuOptions.isWpsEnabled()) && (progress != null)) {
			Log.v(TAG, "updateData WPS  dismiss");
			progress.dismiss();
		}

	}

	/**
	 * Buckets quality into four icons: 1–24, 25–49, 50–74 and 75 or more, so 60 shows wifi_3; 0 or
	 * below keeps the layout's icon. The non-short-circuit & gives the same result as && for these
	 * booleans.
	 */
	private void switchSignal(int quality, ImageView imgSignal) {
		if ((quality >= 1) & (quality < 25)) {
			imgSignal.setImageResource(R.drawable.wifi_1);
		} else if ((quality >= 25) & (quality < 50)) {
			imgSignal.setImageResource(R.drawable.wifi_2);
		} else if ((quality >= 50) & (quality < 75)) {
			imgSignal.setImageResource(R.drawable.wifi_3);
		} else if (quality >= 75) {
			imgSignal.setImageResource(R.drawable.wifi_4);
		}
	}

	/**
	 * Holds the tapped row until the warning dialog is confirmed, so the CHANGE_NETWORK action can
	 * use it.
	 */
	private View selectedNetwork;
	View.OnClickListener wifiListClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			selectedNetwork = v;
			if (connector.isTCPConnected() && !zikmuOptions.isEthernetConnected()) {
				showWifiAlert(CHANGE_NETWORK);
			} else {
				changeNetwork(selectedNetwork);
			}
		}
	};

	/**
	 * The row's tag is its index into list, so list must not have changed since updateData drew
	 * the rows.
	 */
	private void changeNetwork(View v) {
		int i = (Integer) v.getTag();
		Network net = list.get(i);
		if (net.getEncryption().equals("Open")) {
			try {
				// Open networks are joined at once with an empty password, with mode and
				// encryption sent as code strings.
				mParrotService.inputWifiPass(net.getSsid(),
						hardcodeMode(net.getMode()),
						hardcodeEncryption(net.getEncryption()), "");
			} catch (RemoteException e) {
			}
			// Newer firmware marks the network as connecting right away (status 1, current SSID)
			// and redraws it, so its row shows a spinner until a later ACTION_UPDATE_UI reports
			// another status.
			if (isShowConnectState) {
				zikmuOptions.setWifiStatus(1);
				zikmuOptions.getWifiSource().setSsid(net.getSsid());
				((ZikmuBaseActivity) getActivity()).startConnectProgress();
				updateData();
			}
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("ssid", net.getSsid());
			bundle.putString("mode", hardcodeMode(net.getMode()));
			bundle.putString("encryption",
					hardcodeEncryption(net.getEncryption()));
			// Secured networks need a password: the SSID and codes go into the host activity's
			// Intent extras, not fragment arguments, before FragmentPass replaces this fragment on
			// the back stack.
			getActivity().getIntent().putExtras(bundle);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in,
					android.R.anim.fade_out);
			FragmentPass fp = new FragmentPass();
			ft.replace(R.id.content, fp);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
		}

	}

	/**
	 * Case-insensitive mapping of mode names to code strings: "infra" gives "1"; an unknown name
	 * such as "Mesh" is returned unchanged.
	 */
	public static String hardcodeMode(String mode) {
		if (mode.equalsIgnoreCase("Adhoc")) {
			mode = "0";
		} else if (mode.equalsIgnoreCase("Infra")) {
			mode = "1";
		} else if (mode.equalsIgnoreCase("Wi-fi Direct")) {
			mode = "2";
		}
		return mode;
	}

	/**
	 * Case-insensitive mapping of encryption names to code strings; "WPA" and "WPA2" both give
	 * "2", and an unknown name such as "WPA-PSK" is returned unchanged.
	 */
	public static String hardcodeEncryption(String enc) {
		if (enc.equalsIgnoreCase("Open")) {
			enc = "0";
		} else if (enc.equalsIgnoreCase("WEP")) {
			enc = "1";
		} else if (enc.equalsIgnoreCase("WPA2")) {
			enc = "2";
		} else if (enc.equalsIgnoreCase("WPA")) {
			enc = "2";
		}
		return enc;
	}
}
