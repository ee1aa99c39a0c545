/*
 * Runs as a long-lived foreground service that keeps one Connector to a headset or speaker and
 * lets other components drive it through the IParrotRemoteService binder. Broadcast receivers turn
 * system Bluetooth, network and locale events into RFCOMM/TCP connect and disconnect calls and
 * into deferred firmware-version checks. Connector reports back through the static
 * HandlerConnector on the main thread; the handler updates the shared ZikOptions/ZikmuOptions
 * state and rebroadcasts connection and UI-refresh intents. A Zik firmware update goes through
 * four steps: DownloadFirmware saves the file, startFirmwareUpdate announces its size under a
 * 5-second watchdog thread, UploadFirmwareOnDevice streams 990-byte packets, and device NAK/OK/KO
 * packets drive a resume, a cleanup or an error.
 */
package com.rennobex.parrotaudiosuite.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.StartActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.bluetooth.BluetoothA2dpManager;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.bluetooth.Protocol;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;
import com.rennobex.parrotaudiosuite.util.HttpManager;
import com.rennobex.parrotaudiosuite.util.ParrotFile;
import com.rennobex.parrotaudiosuite.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class ParrotService extends Service {

	private final static String TAG = "ParrotService";

	// flag for logs
	private static final boolean DEBUG = false;

	/**
	 * Values of Message.what posted to HandlerConnector; each one selects one case in
	 * handleMessage.
	 */
	public static final int MSG_ST_CHANGED = 0;

	public static final int MSG_BT_FIRMWARE = 1;

	public static final int MSG_ZIK_CHECK_AVAILABLE_VERSION = 2;

	public static final int MSG_ZIK_UPLOAD_FIRMWARE = 3;

	public static final int MSG_ZIKMU_CHECK_AVAILABLE_VERSION = 4;

	public static final String PARROT_ACTION_CHANGE_STATE = "com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE";

	public static final String PARROT_EXTRA_STATE = "state";

	public static final String TYPE_OF_DEVICE = "typeOfDevice";

	public static final String PARROT_ACTION_AVAILABLE_UPDATE = "com.rennobex.parrotaudiosuite.service.PARROT_ACTION_AVAILABLE_UPDATE";

	public static final String PARROT_ACTION_CANNOT_CONNECT_NEED_ANOTHER_FIRMWARE = "com.rennobex.parrotaudiosuite.service.PPARROT_ACTION_NEED_ANOTHER_FIRMWARE";

	public static final String PARROT_ACTION_CANNOT_CONNECT_NEED_ANOTHER_FIRMWARE_SAFIR = "com.rennobex.parrotaudiosuite.service.PARROT_ACTION_NEED_ANOTHER_FIRMWARE_SAFIR";

	/**
	 * Values placed under PARROT_EXTRA_STATE in an ACTION_FIRMWARE_MES broadcast. In this class
	 * only ACTION_ERROR is ever sent.
	 */
	public static final int ACTION_ERROR = 0x01;

	public static final int ACTION_SUCCESSFUL = 0x02;

	public static final int ACTION_SUCCESSFUL_BUT_NOT_RECONNECT = 0x03;

	public static final int ACTION_SUCCESSFUL_BUT_NEED_REMOVE_BATTERY = 0x04;

	public static final String ACTION_FIRMWARE_UPDATE_PROGRESS = "com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_UPDATE_PROGRESS";

	public static final String ACTION_FIRMWARE_TRANSFER_PROGRESS = "com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_TRANSFER_PROGRESS";

	public static final String ACTION_FIRMWARE_DOWNLOAD_PROGRESS = "com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_DOWNLOAD_PROGRESS";

	public static final String ACTION_FIRMWARE_INSTALLATION_PROGRESS = "com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_INSTALLATION_PROGRESS";

	public static final String ACTION_FIRMWARE_UPDATE_OK = "com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_UPDATE_OK";

	public static final String ACTION_FIRMWARE_UPDATE_ERROR = "com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_UPDATE_ERROR";

	public static final String ACTION_FIRMWARE_MES = "com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_MES";

	/**
	 * Extra key for a 0..100 percentage in the download and transfer progress broadcasts.
	 */
	public static final String PARROT_EXTRA_SIZE = "size";

	public static final String ACTION_UPDATE_VERSION = "com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_VERSION";

	public static final String PARROT_NEED_DEVICE = "com.rennobex.parrotaudiosuite.service.PARROT_NEED_DEVICE";

	public static final String ACTION_PROMO_PIC_DOWNLOAD_STARTED = "com.rennobex.parrotaudiosuite.service.ACTION_PROMO_PIC_DOWNLOAD_STARTED";

	public static final String ACTION_UPDATE_UI_BATTERY = "com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_BATTERY";

	public static final String ACTION_UPDATE_UI_DASHBOADR = "com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_DASHBOADR";

	public static final String ACTION_UPDATE_UI_EQUALIZER = "com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_EQUALIZER";

	public static final String ACTION_UPDATE_UI_SOUND_EFFECT = "com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_SOUND_EFFECT";

	public static final String ACTION_UPDATE_UI_SYSTEM = "com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_SYSTEM";

	// connector to bluetooth
	private Connector mConnector;

	// handler for connector
	private static HandlerConnector mHandlerConnector;

	/**
	 * Holds the most recent download task. A new task is created for each attempt, because an
	 * AsyncTask instance can run only once.
	 */
	private DownloadFirmware downloadFirmware;

	/**
	 * Holds the upload task now running. The NAK handler cancels it and replaces it through
	 * uploadFirmwareOnDevice(int, int).
	 */
	private UploadFirmwareOnDevice uploadFirmwareOnDevice;

	/**
	 * Singleton option stores shared with the rest of the app. The handler, the receivers and the
	 * binder all read and write them, so every change made here is visible to the UI that reads
	 * the same instances.
	 */
	private ZikOptions zikOptions;

    private ZikmuOptions zikmuOptions;

	/**
	 * Set to the uploaded version only after an upload finishes without error. When the device
	 * then answers OK or KO, a non-null value is what triggers deletion of the stored firmware
	 * files.
	 */
	private String versionUpg = null;

	/**
	 * True only while a DownloadFirmware task runs, from onPreExecute to onPostExecute. The binder
	 * reports it through isFirmwareUpdating.
	 */
	private boolean isFirmwareDownloading = false;

	/**
	 * True from the download_size/set request until a MSG_ST_CHANGED connected/not-connected
	 * message or a watchdog timeout clears it. While it is true, A2DP disconnects do not drop
	 * RFCOMM and startUpdate does nothing.
	 */
	private boolean isDownloadingMode = false;

	/**
	 * Setup order matters. The option singletons and the handler must exist before the receivers
	 * are registered and before Connector.getInstance, because incoming broadcasts and connector
	 * messages use them right away.
	 */
	@Override
	public void onCreate() {
		// From API 18 on, the foreground notification carries a PendingIntent that reopens
		// StartActivity as a fresh task. Older versions get an empty Notification, used only to
		// satisfy startForeground.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent notificationIntent = new Intent(this, StartActivity.class);
			notificationIntent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			notificationIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent under request code 0, so the
			// notification always carries the intent flags set just above.
			PendingIntent pendIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification = new Notification(R.drawable.icon,
					getString(R.string.app_name), System.currentTimeMillis());
			notification.setLatestEventInfo(this, getString(R.string.app_name),
					"", pendIntent);
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			startForeground(R.string.app_name, notification);

		} else {
			Notification notify = new Notification();
			startForeground(R.string.app_name, notify);
		}

		zikOptions = ZikOptions.getInstance(this);
        zikmuOptions = ZikmuOptions.getInstance(this);

		// Replaces the static handler on every onCreate, so connector messages always reach the
		// newest service instance through its WeakReference.
		mHandlerConnector = new HandlerConnector(this);

		IntentFilter intentFilter = new IntentFilter();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }

		// Both the A2DP ACTION_CONNECTION_STATE_CHANGED action and the literal sink-state action
		// are registered. mReceiver handles them the same way, each with its own extra keys.
		intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
		intentFilter.addAction("android.bluetooth.a2dp.action.SINK_STATE_CHANGED");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		// One receiver covers Bluetooth, connectivity, Wi-Fi and locale events; onDestroy must
		// unregister it.
		registerReceiver(mReceiver, intentFilter);

		// Receives the results that InternetIntentService sends back after
		// checkZikAvailableFirmware or checkZikmuFirmware starts it.
		IntentFilter chekingFilter = new IntentFilter();
		chekingFilter.addAction("com.rennobex.parrotaudiosuite.service.InternetIntentService.ACTION_ZIK_AVAILABLE_FIRMWARE");
		chekingFilter.addAction("com.rennobex.parrotaudiosuite.service.InternetIntentService.ACTION_ZIKMU_AVAILABLE_FIRMWARE");
		chekingFilter.addAction("com.rennobex.parrotaudiosuite.service.InternetIntentService.ACTION_ZIKMU_AVAILABLE_FIRMWARE");
		registerReceiver(mReceiverIntentInternet, chekingFilter);

		// The Connector is created with this service's handler, so every state change and firmware
		// packet it reports comes back through HandlerConnector.handleMessage.
		mConnector = Connector.getInstance(this, mHandlerConnector);
		mConnector.connect();

		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
	}

	/**
	 * Clients get the AIDL stub, so every control call goes through mBinder below.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * The receivers are unregistered before the connector disconnects, so no broadcast can reach
	 * mConnector after it is set to null.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		unregisterReceiver(mReceiverIntentInternet);
		mConnector.disconnect();
		mConnector = null;
		// this for kill service without stopService method
		stopForeground(true);
		super.onDestroy();
		// Ends the whole process after normal teardown, so static state such as mHandlerConnector
		// and the Connector singleton does not survive into the next start.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Gives in-process callers direct access to the service instance.
	 */
	public class LocalBinder extends Binder {
		public ParrotService getService() {
			return ParrotService.this;
		}
	}

    /**
     *
     * this receiver catching state change on bluetooth, and initiating
     * connection to bluetooth
     *
     */
    boolean isChangedLang = false;
    /**
     * Runs on the main thread. Apart from the locale flag, every branch acts on mConnector and on
     * the shared option stores.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // This flag is read and reset by the binder's isChangedLang, so only the first caller
            // after a locale change sees true.
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                isChangedLang = true;
            }

            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // -1 is the default when the extras are missing. It matches no state constant, so
                // such an intent changes nothing.
                int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
                int old_state =
                        intent.getIntExtra(BluetoothA2dp.EXTRA_PREVIOUS_STATE, -1);

                if (state == BluetoothA2dp.STATE_DISCONNECTED ||
                        state == BluetoothA2dp.STATE_DISCONNECTING) {

                    // The RFCOMM link is kept while Connector reports a firmware update or the
                    // download-size handshake is in progress, so a brief A2DP drop does not cut
                    // the transfer.
                    if (!mConnector.isFirmwareUpdating() && !isDownloadingMode) {
                        mConnector.disconnectRfcomm();
                    }

                } else if (state == BluetoothA2dp.STATE_CONNECTED) {
                    // A change from BluetoothA2dpManager.STATE_PLAYING to connected does not
                    // reconnect RFCOMM; any other previous state, including the -1 default, does.
                    if (old_state != BluetoothA2dpManager.STATE_PLAYING) {
                        mConnector.connectRfcomm();
                    }

                }

            } else if ("android.bluetooth.a2dp.action.SINK_STATE_CHANGED".equals(action)) {

                // Same rules as the branch above, but the state is read from the sink-state extra
                // keys.
                int state = intent.getIntExtra("android.bluetooth.a2dp.extra.SINK_STATE",
                        -1);
                int old_state = intent.getIntExtra(
                        "android.bluetooth.a2dp.extra.PREVIOUS_SINK_STATE", -1);

                if (state == BluetoothA2dp.STATE_DISCONNECTED
                        || state == BluetoothA2dp.STATE_DISCONNECTING) {
                    if (!mConnector.isFirmwareUpdating() && !isDownloadingMode) {
                        mConnector.disconnectRfcomm();
                    }
                } else if (state == BluetoothA2dp.STATE_CONNECTED ) {
                    if (old_state != BluetoothA2dpManager.STATE_PLAYING) {
                        mConnector.connectRfcomm();
                    }
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Runs a firmware check that was put off earlier. MSG_ZIK_CHECK_AVAILABLE_VERSION
                // and MSG_ZIKMU_CHECK_AVAILABLE_VERSION set the shouldCheck flags when there was
                // no internet at that moment.
                if (intent.getExtras() != null) {
                    NetworkInfo ni = (NetworkInfo) intent.getExtras().get(
                            ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (ni != null) {
                        if (ni.getState() == NetworkInfo.State.CONNECTED) {
                            if (mConnector.isConnected()) {
                                // Zik takes priority. The Zikmu flag is looked at only when the
                                // Zik flag is false, so if both are set, the Zikmu check waits for
                                // a later connectivity event.
                                if (zikOptions.isShouldCheckAvailFirmware()) {
                                    // Each flag is cleared before the check starts, so a second
                                    // CONNECTED event does not send a duplicate request. If the
                                    // version is still null, the flag stays set for a later event.
                                    if (zikOptions.getSoftwareVersion() != null) {
                                        zikOptions.setShouldCheckAvailFirmware(false);

                                        checkZikAvailableFirmware();
                                    }
                                }else {

                                    if (zikmuOptions.isShouldCheckAvailFirmware()) {
                                        if (zikmuOptions.getFirmwareVersion() != null) {
                                            zikmuOptions.setShouldCheckAvailFirmware(false);

                                            checkZikmuFirmware();
                                        }
                                    }}
                            }
                        }
                    }
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // Wi-Fi state drives the TCP transport: CONNECTED opens it and DISCONNECTED closes
                // it. Intermediate states are ignored.
                NetworkInfo ni = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (ni != null) {
                    if (ni.getState().equals(NetworkInfo.State.CONNECTED)) {
                        mConnector.connectTcp();

                    } else if (ni.getState()
                            .equals(NetworkInfo.State.DISCONNECTED)) {
                        mConnector.disconnectTcp();
                    }
                }
            }
        }
    };


	/**
	 *
	 * Handler for connector messages
	 *
	 */
	static final class HandlerConnector extends Handler {

		/**
		 * The weak reference keeps this static handler from holding the service in memory through
		 * pending messages.
		 */
		WeakReference<ParrotService> mServ;

		HandlerConnector(ParrotService serv) {
			mServ = new WeakReference<ParrotService>(serv);
		}

        /**
         * Connector posts here. arg1 and arg2 carry state and type, or the last packet and packet
         * type, depending on msg.what.
         */
        @Override
        public void handleMessage(Message msg) {

            ParrotService service = mServ.get();

            switch (msg.what) {

                case MSG_ST_CHANGED:

                    // state 1 (connecting over wifi) is reported as disconnected
                    if (msg.arg1 == Connector.ST_CONNECTING) {
                        msg.arg1 = Connector.ST_NOT_CONNECTED;
                    }

                    // Only the two final states are broadcast. Any other Connector state, after
                    // the remap above, falls through without a broadcast.
                    if (msg.arg1 == Connector.ST_CONNECTED
                            || msg.arg1 == Connector.ST_NOT_CONNECTED) {

                        if (msg.arg1 == Connector.ST_CONNECTED) {
                            // A connection whose device type is still DEVICE_TYPE_UNKNOWN is
                            // recorded as a Zik connection. Only DEVICE_TYPE_ZIKMU uses
                            // zikmuOptions.
                            if(service.mConnector.getDeviceType() == Connector.DEVICE_TYPE_ZIK || service.mConnector.getDeviceType() == Connector.DEVICE_TYPE_UNKNOWN) {
                                service.zikOptions.setConnected(true);
                                //for google  analytics mark session
                                GoogleAnaliticsUtil.trackZikConnection();
                            }else if(service.mConnector.getDeviceType() == Connector.DEVICE_TYPE_ZIKMU) {
                                service.zikmuOptions.setConnected(true);
                                //for google  analytics mark session
                                GoogleAnaliticsUtil.trackZikMuConnection();
                            }

                        }
                        // Clients of PARROT_ACTION_CHANGE_STATE get the remapped state in
                        // PARROT_EXTRA_STATE and the device type from arg2 in TYPE_OF_DEVICE.
                        Intent intent = new Intent();
                        intent.putExtra(PARROT_EXTRA_STATE, msg.arg1);
                        intent.putExtra(TYPE_OF_DEVICE, msg.arg2);
                        intent.setAction(PARROT_ACTION_CHANGE_STATE);
                        service.sendBroadcast(intent);

						// Any final connection state ends the download-size handshake, whether the
						// device came back or dropped.
						service.isDownloadingMode = false;
                    }
                    // On disconnect, the options of the device type that was connected are wiped,
                    // and each screen is told to redraw from the empty state.
                    if (msg.arg1 == Connector.ST_NOT_CONNECTED) {

                        if (service.mConnector.getDeviceType() == Connector.DEVICE_TYPE_ZIK) {
                            service.zikOptions.clean();
                            service.sendUINotif(ACTION_UPDATE_UI_DASHBOADR);
                            service.sendUINotif(ACTION_UPDATE_UI_SOUND_EFFECT);
                            service.sendUINotif(ACTION_UPDATE_UI_EQUALIZER);
                            service.sendUINotif(ACTION_UPDATE_UI_SYSTEM);
                            service.sendUINotif(ACTION_UPDATE_UI_BATTERY);

                        }else if (service.mConnector.getDeviceType() == Connector.DEVICE_TYPE_ZIKMU) {
                            service.zikmuOptions.clean();
                            service.sendUINotif("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentEQ.ACTION_UPDATE_UI");
                            service.sendUINotif("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSourcesVolume.ACTION_UPDATE_UI");
                            service.sendUINotif("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentAudioConfiguration.ACTION_UPDATE_UI");
                            service.sendUINotif("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentPlayer.ACTION_UPDATE_UI");
                            service.sendUINotif("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSourceList.ACTION_UPDATE_UI");
                            service.sendUINotif("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSystem.ACTION_UPDATE_UI");
                            service.sendUINotif("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentWifi.ACTION_UPDATE_UI");
                            service.sendUINotif("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentMenu.ACTION_UPDATE_UI");
                            service.sendUINotif("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentNetDrives.ACTION_UPDATE_UI");
                        }

                        // The device type is cleared only after the branches above have read it to
                        // choose which options to wipe.
                        service.mConnector.removeDeviceType();
                    }
                    break;
                case MSG_BT_FIRMWARE:
                    Log.e(TAG, "!!! Handler MESSAGE_FIRMWARE");

                    // arg2 carries the packet type as a byte and arg1 the index of the last packet
                    // the device accepted.
                    byte pktType = (byte)msg.arg2;
                    int lastPkt = msg.arg1;
                    switch (pktType) {
                        case Protocol.TYPE_PKT_NAK:
                            // A restart happens only if the running upload could be cancelled.
                            // Resuming needs the file position and the packet id to agree, and
                            // each packet holds 990 bytes (the upload buffer size). For example,
                            // lastPkt 3 skips 3 × 990 = 2970 bytes and numbers the next packet 3.
                            if (service.uploadFirmwareOnDevice.cancel(true)) {
                                // this is error will be start from first byte
                                if (lastPkt <= 0) {
                                    service.uploadFirmwareOnDevice(0, 0);
                                } else {
                                    service.uploadFirmwareOnDevice((lastPkt * 990), lastPkt);
                                }
                            }

                            break;
                        case Protocol.TYPE_PKT_KO:
                            // A rejected update stops the watchdog and the connector's update
                            // timer and reports ACTION_ERROR. The files are deleted only if an
                            // upload had finished (versionUpg set).
                            service.stopTimeDownloadSetThread();
							service.mConnector.stopTimerZikUpdate();
                            service.sendUdpateKONotif();
							if (service.versionUpg != null) {
								ParrotFile.deleteFiles(service);
							}

                            break;
                        // Success stops the watchdog and deletes the stored firmware files once an
                        // upload has finished. No broadcast is sent here.
                        case Protocol.TYPE_PKT_OK:
                            service.stopTimeDownloadSetThread();
							if (service.versionUpg != null) {
								ParrotFile.deleteFiles(service);
							}

                            break;
                        // A failed check reports an error but keeps the firmware files and the
                        // connector's update timer.
                        case Protocol.TYPE_PKT_NO_CHECK:
                            service.stopTimeDownloadSetThread();
                            service.sendUdpateKONotif();
                            break;
                        default:
                            break;
                    }

                    break;

                // With no internet, the check is only flagged, and the next CONNECTED connectivity
                // broadcast in mReceiver carries it out.
                case MSG_ZIK_CHECK_AVAILABLE_VERSION:

					if (HttpManager.isInternet(service)) {
						service.checkZikAvailableFirmware();
					} else {
                        service.zikOptions.setShouldCheckAvailFirmware(true);
					}
                    break;
				case MSG_ZIKMU_CHECK_AVAILABLE_VERSION:
					if (HttpManager.isInternet(service)) {
						service.checkZikmuFirmware();
					} else {
                        service.zikmuOptions.setShouldCheckAvailFirmware(true);
					}
					break;
                // The device's reply to download_size/set ends the 5-second watchdog. obj holds an
                // Integer count of bytes the device already has, and the upload resumes from that
                // offset with packet id 0.
                case MSG_ZIK_UPLOAD_FIRMWARE:
                    service.stopTimeDownloadSetThread();
                    int storedByte = (Integer)msg.obj;
                    service.uploadFirmwareOnDevice(storedByte, 0);

                    break;

                default:
                    break;
            }

        }

    }


	/**
	 * The file is downloaded only when the stored copy fails validation against the expected size.
	 * After a successful download, DownloadFirmware.onPostExecute calls this method again, and
	 * that second call should take the validated-file branch.
	 */
	private void startFirmwareUpdate() {

		File file = ParrotFile.getFileZikFirmware(
				ParrotService.this,
				zikOptions
						.getAvailableUpdate());

		if (ParrotFile.validateFile(file,
				zikOptions.getSizeAvailableUpdate())) {
			// The watchdog starts before the size request is sent, so a device that never answers
			// still ends in an error broadcast and a reconnect after 5 seconds.
			mTimeThread = new TimeDonloadSizeSetThread();
			mTimeThread.start();
			isDownloadingMode = true;
			Intent intent = new Intent();
			// Reports the download as complete, since the file is already on disk.
			intent.putExtra(PARROT_EXTRA_SIZE, 100);
			intent.setAction(ACTION_FIRMWARE_DOWNLOAD_PROGRESS);

			sendBroadcast(intent);

			// The size is sent as a bare decimal string. The device answers with
			// MSG_ZIK_UPLOAD_FIRMWARE, which starts the upload.
			mConnector.sendData("/api/software/download_size/set",
					String.valueOf(zikOptions.getSizeAvailableUpdate()));

		} else {

			downloadFirmware = new DownloadFirmware();
			downloadFirmware.execute(zikOptions.getUrlAvailableUpdate());
		}
	}

	private TimeDonloadSizeSetThread mTimeThread;

	/**
	 * Watchdog for the download-size handshake. It polls the clock until 5000 ms after
	 * construction, or exits early when stopTimeDownloadSetThread interrupts it.
	 */
	private class TimeDonloadSizeSetThread extends Thread {

		private long delayTime = 5000L;

		/**
		 * Set when the thread object is created, not when it starts, so the 5 seconds run from
		 * startFirmwareUpdate.
		 */
		private long startTime = System.currentTimeMillis();

		public TimeDonloadSizeSetThread() {
		}

		@Override
		public void run() {

			// start download mode, thread that's waiting of response zik about
			// loading
			while (!Thread.interrupted()) {

				// On timeout, it reports an error, leaves download mode so RFCOMM disconnects take
				// effect again, and asks the connector to reconnect.
				if (System.currentTimeMillis() > (startTime + delayTime)) {

					sendUdpateKONotif();

					isDownloadingMode = false;
					mConnector.reconnect();
					break;
				}

			}

		}
	}

	/**
	 * Safe to call when no watchdog runs. After an interrupt, the thread's Thread.interrupted()
	 * check ends its loop.
	 */
	private void stopTimeDownloadSetThread() {

		if (mTimeThread != null) {
			mTimeThread.interrupt();
			mTimeThread = null;
		}
	}

	/**
	 * Sends the generic firmware error: ACTION_FIRMWARE_MES with ACTION_ERROR as the state.
	 */
	private void sendUdpateKONotif() {
		Intent intent = new Intent();
		intent.putExtra(PARROT_EXTRA_STATE, ACTION_ERROR);
		intent.setAction(ACTION_FIRMWARE_MES);
		sendBroadcast(intent);
	}

	/**
	 * Sets the suggest-update flag before broadcasting, so a screen that opens later can still
	 * read it from zikOptions.
	 */
	private void sendAvailableUpdateNotif() {
        zikOptions.setNeedSuggestUpdate(true);
		Intent intent = new Intent();
		intent.setAction(PARROT_ACTION_AVAILABLE_UPDATE);
		sendBroadcast(intent);
	}

	private void sendUINotif(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
	}

    /**
     *
     * this receiver catching available version
     *
     */
    private final BroadcastReceiver mReceiverIntentInternet  = new BroadcastReceiver() {
        // Stores the result of an available-firmware check and tells the system screens to
        // refresh.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.rennobex.parrotaudiosuite.service.InternetIntentService.ACTION_ZIK_AVAILABLE_FIRMWARE".equals(action)) {

                String version = intent.getStringExtra("extra_version");
                String url = intent.getStringExtra("extra_url");
                int size = intent.getIntExtra("extra_size", 0);

                // When version checking is on and compareVersionNumber of the offered version
                // against "1.0" is below 1, the offer is only logged and the stored update fields
                // are left as they are.
                if (zikOptions.getVersionChecking() && StrUtil.compareVersionNumber(version, "1.0") < 1) {
                    Log.d(TAG, "available version < 1.0");
                } else {
                    // Versions are compared as floats against getSoftwareVersionPars. For example,
                    // "1.08" becomes 1.08f. An unparseable string leaves v at 0.
                    float v = 0;
                    try {
                        v = Float.valueOf(version);
                    } catch (Exception e) {

                    }
                    if (v > zikOptions.getSoftwareVersionPars()) {

                        Log.d(TAG, "the available version is higher than current one");

                        zikOptions.setAvailableUpdate(version);
                        zikOptions.setUrlAvailableUpdate(url);
                        zikOptions.setSizeAvailableUpdate(size);

                        sendUINotif(ACTION_UPDATE_UI_SYSTEM);
                        sendAvailableUpdateNotif();
                    } else {

                        // A version that is not higher clears the stored offer, so the UI stops
                        // showing an update.
                        zikOptions.setAvailableUpdate(null);
                        zikOptions.setUrlAvailableUpdate(null);
                        zikOptions.setSizeAvailableUpdate(0);

                        sendUINotif(ACTION_UPDATE_UI_SYSTEM);
                    }
                }
            }else if("com.rennobex.parrotaudiosuite.service.InternetIntentService.ACTION_ZIKMU_AVAILABLE_FIRMWARE".equals(action)){
                // The Zikmu branch reads no size extra. It stores the offer only when
                // compareVersionNumber against the stored available version returns 1.
                String version = intent.getStringExtra("extra_version");
                String url = intent.getStringExtra("extra_url");

                if (StrUtil.compareVersionNumber(version, zikmuOptions.getAvailableVersion()) == 1) {

                    zikmuOptions.setAvailableVersion(version);
                    zikmuOptions.setmUrlAvailableUpdate(url);
                    sendUINotif("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSystem.ACTION_UPDATE_UI");
                }
            }
        }
    };


    /**
     * Both checks delegate the network request to InternetIntentService. Its answer comes back to
     * mReceiverIntentInternet.
     */
    private void checkZikAvailableFirmware(){
        Intent intent = new Intent(ParrotService.this, InternetIntentService.class);
        intent.putExtra("extra_name_action", InternetIntentService.EVENT_CHECK_ZIK_AVAILALE_FIMRWARE);
        startService(intent);
    }

    private void checkZikmuFirmware(){
        Intent intent = new Intent(ParrotService.this, InternetIntentService.class);
        intent.putExtra("extra_name_action", InternetIntentService.EVENT_CHECK_ZIKMU_AVAILALE_FIMRWARE);
        startService(intent);
    }

	/**
	 * Creates a new task on every call, because an AsyncTask can execute only once. storedByte is
	 * the file offset and lastPkt is the first packet id.
	 */
	private void uploadFirmwareOnDevice(int storedByte, int lastPkt) {
		uploadFirmwareOnDevice = new UploadFirmwareOnDevice();
		uploadFirmwareOnDevice.execute(storedByte, lastPkt);
	}

	/**
	 *
	 * Async task for download firmware
	 *
	 */
	private class DownloadFirmware extends AsyncTask<String, Integer, Integer> {

		/**
		 * Last percentage published, so progress is broadcast only when the whole-number value
		 * changes.
		 */
		int progres;

		@Override
		protected Integer doInBackground(String... ulr) {

			int total = 0;

			try {

				// A null stream counts as failure (0), which makes onPostExecute send the error
				// broadcast.
				InputStream in = HttpManager.getData(ulr[0]);

				if (in == null) {
					return 0;
				}

				// The file is written to the path for the available version, the same name that
				// getFileZikFirmware later reads back for the upload.
				FileOutputStream f = new FileOutputStream(ParrotFile.getPath(
						ParrotService.this, zikOptions.getAvailableUpdate()));

				byte[] buffer = new byte[1024];
				int len = 0;
				int pr = 0;

				while ((len = in.read(buffer)) > 0) {
					total += len;
					f.write(buffer, 0, len);

					// The percentage is whole bytes over the expected size. For example, 512000 of
					// 2048000 bytes gives 25.
					if ((pr = (int) ((total / (float) zikOptions
							.getSizeAvailableUpdate()) * 100)) != progres) {
						progres = pr;
						publishProgress(pr);
					}

				}

				// A size mismatch returns 0, so a truncated or oversized download never reaches
				// startFirmwareUpdate.
				if (total != zikOptions.getSizeAvailableUpdate()) {
					f.close();
					in.close();
					return 0;
				}
				f.flush();
				f.close();
				in.close();

			} catch (Exception e) {
				Log.e(TAG, "error download firmware", e);
				return 0;
			}
			// Any positive byte count means success to onPostExecute.
			return total;
		}

		/**
		 * The flag is raised on the main thread before doInBackground, so isFirmwareUpdating is
		 * true for the whole download.
		 */
		@Override
		protected void onPreExecute() {
			isFirmwareDownloading = true;
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Intent intent = new Intent();

			intent.putExtra(PARROT_EXTRA_SIZE, progress[0]);
			intent.setAction(ACTION_FIRMWARE_DOWNLOAD_PROGRESS);
			sendBroadcast(intent);

		}

		/**
		 * A positive result continues with startFirmwareUpdate and a 0 result reports an error; in
		 * both cases the downloading flag is cleared first.
		 */
		@Override
		protected void onPostExecute(Integer result) {

			isFirmwareDownloading = false;
			if (result > 0) {
				startFirmwareUpdate();
			} else if (result == 0){
				sendUdpateKONotif();
			}
		}

	}

	/**
	 *
	 * Async task for upload firmware
	 *
	 */
	private class UploadFirmwareOnDevice extends
			AsyncTask<Integer, Integer, Integer> {

		/**
		 * Highest percentage published so far. Retries after a NAK start with a new task whose
		 * value begins at 0.
		 */
		int progres;

		/**
		 * Takes the file offset and the first packet id as arguments. Returns the number of bytes
		 * sent in this run, or -1 on a missing file, a refused packet or an I/O error.
		 */
		@Override
		protected Integer doInBackground(Integer... storedBytes) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Bytes to skip before sending; the NAK and resume paths pass a non-zero value.
			int nbSstoredBytes = storedBytes[0];

			File file = ParrotFile.getFileZikFirmware(ParrotService.this,
					zikOptions.getAvailableUpdate());
			FileInputStream f;
			try {
				f = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				Log.e(TAG, "upload firmware, file is not exist");
				return -1;
			}

			byte[] buffer = new byte[990];
			long total = 0;
			// Packet ids count up from the given value, so a resumed upload keeps numbering from
			// the packet that was rejected.
			int id = storedBytes[1]; // send id
			try {
				// if continue skip bytes, if not start from begin
				if (nbSstoredBytes > 0) {
					// FileInputStream.skip may skip fewer bytes than asked, so it loops until the
					// whole offset is consumed.
					while (nbSstoredBytes > 0) {
						nbSstoredBytes -= (int) f.skip(nbSstoredBytes);
					}
				}

				int pr = 0;

				// Progress is measured against the full file length, and the bytes skipped on a
				// resume are not counted. A resumed run therefore publishes percentages of the
				// remaining part only.
				long fileSize = file.length();

				int len = 0;
				while ((len = f.read(buffer)) > 0) {
					total += len;

					// Each packet is copied into an array of exactly len bytes, so the last,
					// shorter chunk carries no stale bytes from the reused buffer.
					byte[] request = new byte[len];
					System.arraycopy(buffer, 0, request, 0, len);

					long time = System.currentTimeMillis();

					// A send that Connector refuses ends the whole upload with -1. No partial
					// resume is attempted from here.
					if (!mConnector.sendFirmwareOnDevice(request, id)) {
						f.close();
						return -1;
					}

					// A send that took more than 500 ms calls fixIssuesOnHtcDevices. Any exception
					// from that call is ignored, so the upload continues.
					if (System.currentTimeMillis() - time > 500) {
						try {
							mConnector.fixIssuesOnHtcDevices();
						} catch (Exception e) {
						}
					}

					// Percentage of the whole file sent so far in this run. It is published only
					// when it rises.
					pr = (int) ((total / (float) fileSize) * 100);
					if (pr > progres) {
						progres = pr;
						publishProgress(pr);

					}
					id++;

				}

			} catch (Exception e) {
				try {
					f.close();
				} catch (IOException e1) {
				}
				return -1;

			}

			try {
				f.close();
			} catch (IOException e) {
			}

			// The byte count of this run is cast to int. Even 0, for example when the skip already
			// reached the end of the file, counts as success in onPostExecute.
			return (int) total;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Keeps the field in line with the value just broadcast. It is already equal, since
			// doInBackground sets it before publishing.
			progres = progress[0];

			Intent intent = new Intent();
			intent.putExtra(PARROT_EXTRA_SIZE, progress[0]);
			intent.setAction(ACTION_FIRMWARE_TRANSFER_PROGRESS);
			sendBroadcast(intent);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Not called for a cancelled task, so the upload the NAK handler cancelled produces
		 * neither an error nor an install.
		 */
		@Override
		protected void onPostExecute(Integer result) {

			if (result != null && result == -1) {
				Intent intent = new Intent();
				intent.putExtra(PARROT_EXTRA_STATE, ACTION_ERROR);
				intent.setAction(ACTION_FIRMWARE_MES);
				sendBroadcast(intent);
			} else {
				// Records the version, so the later OK or KO packet deletes the files, then tells
				// the connector to start installation.
				versionUpg = zikOptions.getAvailableUpdate();
				mConnector.updateVoyagerInstall();
			}
		}

	}

	/**
	 *
	 * AIDL implementing remote service
	 *
	 */
	private final IParrotRemoteService.Stub mBinder = new IParrotRemoteService.Stub() {

		// Read-and-reset: the first call after ACTION_LOCALE_CHANGED returns true, and later calls
		// return false until the next locale change.
		@Override
		public boolean isChangedLang() throws RemoteException {
			boolean res = isChangedLang;
			isChangedLang = false;
			return res;
		}

        @Override
		public int getStatus() throws RemoteException {
            // Applies the same ST_CONNECTING remap as MSG_ST_CHANGED, so polled and broadcast
            // states agree.
            int state = mConnector.getState();
            // connecting over wifi is reported as disconnected
            if(state == Connector.ST_CONNECTING){
                state = Connector.ST_NOT_CONNECTED;
            }
			return state;
		}

		@Override
		public void connectToDevice() throws RemoteException {
			mConnector.connect();
		}

		@Override
		public int getDeviceType() throws RemoteException {

			return mConnector.getDeviceType();
		}

		// A Zik device gets the bare id ("3"), while any other type gets "arg=3" and zikmuOptions
		// is updated. On Zik software version 1.08 or newer, the modification state is requested
		// again afterwards.
		@Override
		public void setEQPresedIdZIK(int id) throws RemoteException {

            if(mConnector.getDeviceType() == Connector.DEVICE_TYPE_ZIK) {
                zikOptions.setEqualizerPresedId(id);
                mConnector.sendData("/api/audio/equalizer/preset_id/set",
                        String.valueOf(id));
                if (zikOptions.getSoftwareVersionPars() >= 1.08)
                    mConnector.sendData("/api/audio/equalizer/modif_state/get");
            }else{
                zikmuOptions.setEqualizerPresedId(id);
                mConnector.sendData("/api/audio/equalizer/preset_id/set",
                        "arg="+String.valueOf(id));
            }
		}

		// The band values are joined with commas. For example, {1.5f, -2.0f} becomes "1.5,-2.0".
		// The array must have at least one element, because index 0 is read without a check.
		@Override
		public void setEQPressedValueZIK(float[] valueList)
				throws RemoteException {
			StringBuffer data = new StringBuffer();
			data.append(valueList[0]);
			for(int i = 1; i < valueList.length; i++){
				data.append(",");
				data.append(valueList[i]);
			}

			// Only the Zik path prefixes nothing and re-reads the modification state on software
			// version 1.08 or newer. Unlike the preset-id setters, neither path stores the values
			// in the options.
			if(mConnector.getDeviceType() == Connector.DEVICE_TYPE_ZIK) {
				mConnector.sendData("/api/audio/equalizer/preset_value/set",
						data.toString());
				if (zikOptions.getSoftwareVersionPars() >= 1.08)
					mConnector.sendData("/api/audio/equalizer/modif_state/get");
			}else {
				mConnector.sendData("/api/audio/equalizer/preset_value/set",
						"arg=" + data.toString());
			}

		}

		// Same as setEQPresedIdZIK, but without the modif_state request.
		@Override
		public void setEQPresedId(int id) throws RemoteException {
            if(mConnector.getDeviceType() == Connector.DEVICE_TYPE_ZIK) {
                zikOptions.setEqualizerPresedId(id);
                mConnector.sendData("/api/audio/equalizer/preset_id/set",
                        String.valueOf(id));
            }else{
                zikmuOptions.setEqualizerPresedId(id);
                mConnector.sendData("/api/audio/equalizer/preset_id/set",
                        "arg="+String.valueOf(id));
            }
        }

		// Integer bands, joined the same way: {2, 0, -3} becomes "2,0,-3" for Zik and "arg=2,0,-3"
		// otherwise.
		@Override
		public void setEQPressedValue(int[] valueList) throws RemoteException {
			StringBuffer data = new StringBuffer();
			data.append(valueList[0]);
			for(int i = 1; i < valueList.length; i++){
				data.append(",");
				data.append(valueList[i]);
			}
			if(mConnector.getDeviceType() == Connector.DEVICE_TYPE_ZIK) {
				mConnector.sendData("/api/audio/equalizer/preset_value/set",
						data.toString());
			}else {
				mConnector.sendData("/api/audio/equalizer/preset_value/set",
						"arg=" + data.toString());
			}
		}

		// Zik and Zikmu store the name in their own options and use different device paths and
		// argument formats.
		@Override
		public void setFriendlyName(String name) throws RemoteException {
			if(mConnector.getDeviceType() == Connector.DEVICE_TYPE_ZIK) {
				zikOptions.setFriendlyName(name);
				mConnector.sendData("/api/bluetooth/friendlyname/set",
						name);
			}else{
                zikmuOptions.setFriendlyName(name);
                mConnector.sendData("/api/config/product_name/set",
                        "arg="+name);
            }
		}

		// Turning the mode off asks for the sound-effect and equalizer state again, so the Zik
		// screens can reload those values from the device.
		@Override
		public void setLouReed(boolean louReed) throws RemoteException {
			zikOptions.setLouReed(louReed);
			mConnector.sendData("/api/audio/specific_mode/enabled/set",
					String.valueOf(louReed));

			if(!louReed){
				mConnector.sendData("/api/audio/sound_effect/get");
				mConnector.sendData("/api/audio/equalizer/get");
			}
		}

		// The Zik setters below update zikOptions first and then send "true" or "false" as the
		// argument, without checking the device type.
		@Override
		public void setNoiseCancellation(boolean noiseCancellation)
				throws RemoteException {
			zikOptions.setNoiseCancellation(noiseCancellation);
			mConnector.sendData("/api/audio/noise_cancellation/enabled/set",
					String.valueOf(noiseCancellation));
		}

		@Override
		public void setSoundEffect(boolean soundEffect) throws RemoteException {
			zikOptions.setSoundEffect(soundEffect);
			mConnector.sendData("/api/audio/sound_effect/enabled/set",
					String.valueOf(soundEffect));
		}

		@Override
		public void setEqualizer(boolean equalizer) throws RemoteException {
			zikOptions.setEqualizer(equalizer);
			mConnector.sendData("/api/audio/equalizer/enabled/set",
					String.valueOf(equalizer));
		}

		@Override
		public void setAngleSoundEffect(int angle) throws RemoteException {
			zikOptions.setAngleSoundEffect(angle);
			mConnector.sendData("/api/audio/sound_effect/angle/set",
					String.valueOf(angle));
		}

		@Override
		public void setRoomSizeSoundEffect(String roomSize)
				throws RemoteException {
			zikOptions.setRoomSizeSoundEffect(roomSize);
			mConnector.sendData("/api/audio/sound_effect/room_size/set",
					roomSize);
		}

		@Override
		public void startUpdate() throws RemoteException {
			// Ignored while Connector reports an update or the download-size handshake runs, so a
			// second tap cannot start a parallel transfer.
			if (!mConnector.isFirmwareUpdating() && !isDownloadingMode) {

				startFirmwareUpdate();
			}
		}

		@Override
		public void updateBattary() throws RemoteException {
			mConnector.sendData("/api/system/battery/get");
		}

		// Covers both the device-side update and the file download, so clients see one busy state
		// across the whole process.
		@Override
		public boolean isFirmwareUpdating() throws RemoteException {
			return mConnector.isFirmwareUpdating() || isFirmwareDownloading;
		}

		@Override
		public void calibration() throws RemoteException {
			mConnector.sendData("/api/system/calibrate");
		}

		@Override
		public void setAncDuringCall(boolean ancDuringCall)
				throws RemoteException {
			zikOptions.setAncDduringCall(ancDuringCall);
			mConnector.sendData("/api/system/anc_phone_mode/enabled/set",
					String.valueOf(ancDuringCall));

			// Turning on ANC during calls also turns on noise cancellation if it was off, and
			// tells the dashboard to redraw with the new state.
			if (!zikOptions.isNoiseCancellation() && ancDuringCall) {
				mConnector.sendData("/api/audio/noise_cancellation/enabled/set",
						"true");
				zikOptions.setNoiseCancellation(true);
				sendUINotif(ACTION_UPDATE_UI_DASHBOADR);
			}
		}

		@Override
		public void setBTAutoConnect(boolean btaAutoConnect)
				throws RemoteException {
			zikOptions.setBTAutoConnect(btaAutoConnect);
			mConnector.sendData("/api/system/auto_connection/enabled/set",
					String.valueOf(btaAutoConnect));

		}

		@Override
		public void updateAncDuringCall() throws RemoteException {
			mConnector.sendData("/api/system/anc_phone_mode/enabled/get");
		}

		// The value is sent as a decimal string, with no range check here.
		@Override
		public void setAutoPowerOff(int value) throws RemoteException {
			zikOptions.setAutoPowerOff(value);
			mConnector.sendData("/api/system/auto_power_off/set",
					String.valueOf(value));
		}

		@Override
		public void setHeadDetection(boolean headDetection)
				throws RemoteException {
			zikOptions.setHeadDecetion(headDetection);
			mConnector.sendData("/api/system/head_detection/enabled/set",
					String.valueOf(headDetection));
		}

		@Override
		public void downloadPromo() throws RemoteException {
		}

        @Override
        public void setBassBoost(boolean bassBoost) throws RemoteException {
            zikmuOptions.setBassBoost(bassBoost);
            // Zikmu setters encode booleans as "arg=1" or "arg=0".
            int data = (bassBoost)?1:0;
            mConnector.sendData("/api/control/bassboost/set",
                    "arg="+String.valueOf(data));
        }

        @Override
        public void setRampUp(boolean rampUp) throws RemoteException {
            zikmuOptions.setRampUp(rampUp);
            int data = (rampUp)?1:0;
            mConnector.sendData("/api/control/rampup/set",
                    "arg="+String.valueOf(data));
        }

        // Channel values are joined with commas after "arg=": {1, 2} becomes "arg=1,2". The array
        // must not be empty.
        @Override
        public void setSourcesChannels(int[] valueList) throws RemoteException {
            StringBuffer data = new StringBuffer();
            data.append(valueList[0]);
            for(int i = 1; i < valueList.length; i++){
                data.append(",");
                data.append(valueList[i]);
            }
            mConnector.sendData("/api/audio/channels/set",
                    "arg="+data.toString());
        }

        // Both values are stored and then sent as two query parameters. For example, room 2 and
        // position 1 give "dimension=2&position=1".
        @Override
        public void setRoomDimension(int idRoomdimension, int position) throws RemoteException {
            zikmuOptions.setAudioConfigRoom(idRoomdimension);
            zikmuOptions.setAudioConfigPosition(position);
            mConnector.sendData("/api/config/roomdimension/set",
            "dimension="+idRoomdimension+"&position="+position);
        }

        @Override
        public void setPlayerToggle() throws RemoteException {
            mConnector.sendData("/api/control/playpause/toggle");
        }

        @Override
        public void setPlayerNext() throws RemoteException {
            mConnector.sendData("/api/control/track/next");
        }

        @Override
        public void setPlayerPreviosly() throws RemoteException {
            mConnector.sendData("/api/control/track/previous");
        }

        @Override
        public void speakerVolumeUp() throws RemoteException {
            mConnector.sendData("/api/control/volume/up");
        }

        @Override
        public void speakerVolumeDown() throws RemoteException {
            mConnector.sendData("/api/control/volume/down");
        }

        @Override
        public void setSpeakerVolume(int volume) throws RemoteException {
            Log.e(TAG, "Service-setSpeakerVolume: progress= "+ volume/0.63);
            zikmuOptions.setSpeakerVolume(volume);
            // The value sent is the stored volume scaled by 0.63 and truncated. For example, 100
            // becomes 63 and 50 becomes 31.
            mConnector.sendData("/api/control/volume/set",
                    "arg="+String.valueOf((int)(volume*0.63))
            );
        }

        @Override
        public void setFPMode(boolean toggle) throws RemoteException {
        }

        // Sends "arg=1" or "arg=0" after storing the toggle in zikmuOptions.
        @Override
        public void setAutoUpdateZM(boolean toggle) throws RemoteException {
            zikmuOptions.setAutoUpdateZM(toggle);
            mConnector.sendData("/api/system/software/update/automatic/set",
                    "arg="+String.valueOf((toggle)?1:0)
            );
        }

        @Override
        public void updateWifi() throws RemoteException {
            mConnector.sendData("/api/network/wifi/server/list/scan");
        }

        // The share name is form-encoded and each "+" is replaced by "%20", so "My Music" is sent
        // as "My%20Music". The server value is sent as given.
        @Override
        public void addSambaShare(String server, String share) throws RemoteException {
            try {
                share = URLEncoder.encode(share,"UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
            }
            mConnector.sendData("/api/browsing/samba/share/add",
                    "server="+server + "&share=" +share
            );
        }

        @Override
        public void removeSambaShare(String server, String share) throws RemoteException {
            try {
                share = URLEncoder.encode(share,"UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
            }
            mConnector.sendData("/api/browsing/samba/share/remove",
                    "server="+server + "&share=" +share
            );
        }

        // All three values are encoded the same way. If encoding throws part-way, values not yet
        // encoded are sent as given.
        @Override
        public void setSambaConfig(String domain, String username, String key) throws RemoteException {
            try {
                domain = URLEncoder.encode(domain,"UTF-8").replace("+", "%20");
                username = URLEncoder.encode(username,"UTF-8").replace("+", "%20");
                key = URLEncoder.encode(key,"UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {

            }
            mConnector.sendData("/api/browsing/samba/config/set",
                    "domain="+domain + "&username=" +username + "&key=" + key
            );
        }

        @Override
        public void pressWps() throws RemoteException {
            mConnector.sendData("/api/network/wifi/wps/press");
        }

        @Override
        public void restoreDefault() throws RemoteException {

            mConnector.sendData("/api/network/reset");
        }

        // Only the SSID and key are encoded, with spaces as %20. The encryption value is inserted
        // as given.
        @Override
        public void setCustomWifi(String ssid, String encryption, String pass) throws RemoteException {
            /*router-ssid   mode=1    encryption=WPA2AES  key=my_secret_password  dhcp=1 ip=*/
            try {
                ssid = URLEncoder.encode(ssid,"UTF-8").replace("+", "%20");
                pass = URLEncoder.encode(pass,"UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
            }
            mConnector.sendData("/api/network/wifi/set",
                    "ssid="+ssid + "&mode=1" +"&encryption="+encryption+ "&key=" + pass + "&dhcp=1" + "&ip="
            );
        }

        // Same request as setCustomWifi, except that the caller supplies the mode instead of the
        // fixed 1.
        @Override
        public void inputWifiPass(String ssid, String mode, String encryption, String pass) throws RemoteException {
            try {
                ssid = URLEncoder.encode(ssid,"UTF-8").replace("+", "%20");
                pass = URLEncoder.encode(pass,"UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
            }
            mConnector.sendData("/api/network/wifi/set",
                    "ssid="+ssid + "&mode="+mode +"&encryption="+encryption+ "&key=" + pass + "&dhcp=1" + "&ip="
            );
        }

        // Sends the source type as given after "arg=".
        @Override
        public void setSource(String type) throws RemoteException {
            zikmuOptions.setTrackMetadata(null);// for clean ui
            mConnector.sendData("/api/control/source/set",
                    "arg="+type
            );
        }

        @Override
        public void setBrowsingServer(int id) throws RemoteException {
            mConnector.sendData("/api/browsing/server/set",
                    "arg="+id
            );
        }

        @Override
        public void setAudioEffects(boolean toggle) throws RemoteException {
            zikmuOptions.setAudioEffectsEnabled(toggle);
            mConnector.sendData("/api/control/audio_effects/state/set",
                    "arg="+((toggle)?1:0)
            );
        }

        @Override
        public void setMixer(boolean toggle) throws RemoteException {
            zikmuOptions.setMixerEnabled(toggle);
            mConnector.sendData("/api/control/mixer/state/set",
                    "arg="+((toggle)?1:0)
            );
        }

        @Override
        public void setEqualizerZM(boolean toggle) throws RemoteException {
            zikmuOptions.setEqualizerEnabled(toggle);
            mConnector.sendData("/api/control/equalizer/state/set",
                    "arg="+((toggle)?1:0)
            );
        }

        @Override
        public void setBrowsingContent(int id) throws RemoteException {
            mConnector.sendData("/api/browsing/content/set",
                    "arg="+id
            );
        }

        // Before each folder move, the age of the current content state is saved as the old age
        // when a state exists. Without a state, the previous old age stays.
        @Override
        public void browsingFolderDown(int id) throws RemoteException {
            if(zikmuOptions.getContentState() != null) {
                zikmuOptions.setOldAge(zikmuOptions.getContentState().getAge());
            }
            mConnector.sendData("/api/browsing/folder/down",
                    "arg="+id
            );
        }

        @Override
        public void browsingFolderUp() throws RemoteException {
            if(zikmuOptions.getContentState() != null) {
                zikmuOptions.setOldAge(zikmuOptions.getContentState().getAge());
            }
            mConnector.sendData("/api/browsing/folder/up");
        }

        @Override
        public void updateNets() throws RemoteException {
            mConnector.sendData("/api/browsing/samba/share/list/scan");
        }

        // This and the next method hand the Zikmu update install and status to Connector.
        // checkVoyagerUpdating asks Connector to report the Zik update state.
        @Override
        public void updateInstall() throws RemoteException {
            mConnector.updateSafirInstall();
        }

        @Override
        public boolean isSafirUpdating() throws RemoteException {
            return mConnector.isSafirUpdating();
        }

        @Override
        public void checkVoyagerUpdating() throws RemoteException {
            mConnector.notifyZikUpdateState();
        }

        @Override
        public void scanWifi() throws RemoteException {
            mConnector.sendData("/api/network/wifi/server/list/scan");
        }

        // Sends "enable=1" or "enable=0".
        @Override
        public void enableWifi(boolean toggle) throws RemoteException {
            mConnector.sendData("/api/system/wifi/set",
                    "enable="+((toggle)?1:0)
            );
        }

        // Sends the literal argument "true".
        @Override
        public void setEQDefault() throws RemoteException {
            mConnector.sendData("/api/audio/equalizer/default_value/set",
                    "true"
            );
        }
    };
}
