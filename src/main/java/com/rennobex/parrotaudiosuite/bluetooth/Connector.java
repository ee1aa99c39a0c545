/*
 * Connector is a single shared object that talks to one audio device. It uses an RFCOMM link held
 * by BTManager, or TCPManager when Bluetooth cannot connect, and keeps the device's settings in
 * ZikOptions or ZikmuOptions. Requests go through sendData into a queue whose head is the one
 * request in flight. Each reply comes back through HandlerBT or HandlerTCP, is parsed on a worker
 * thread by parsResponse, stored, and announced to screens by broadcast; executeNextTask then
 * drops the head and sends the next one. Once a link is up, startRequest asks for the device type,
 * and that answer decides whether parsZik or parsZikmu reads every later reply and which batch of
 * initial gets is queued. Two timer threads broadcast timed progress while firmware installs run.
 */
package com.rennobex.parrotaudiosuite.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.entity.EQ;
import com.rennobex.parrotaudiosuite.entity.EQ_Zik;
import com.rennobex.parrotaudiosuite.entity.SourcesVolume;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.util.AppConfig;
import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;
import com.rennobex.parrotaudiosuite.util.StrUtil;
import com.rennobex.parrotaudiosuite.xmlparser.ActiveSource;
import com.rennobex.parrotaudiosuite.xmlparser.AudioConfig;
import com.rennobex.parrotaudiosuite.xmlparser.BatteryState;
import com.rennobex.parrotaudiosuite.xmlparser.ContentList;
import com.rennobex.parrotaudiosuite.xmlparser.ContentState;
import com.rennobex.parrotaudiosuite.xmlparser.EQstate;
import com.rennobex.parrotaudiosuite.xmlparser.MesState;
import com.rennobex.parrotaudiosuite.xmlparser.Network;
import com.rennobex.parrotaudiosuite.xmlparser.Server;
import com.rennobex.parrotaudiosuite.xmlparser.Share;
import com.rennobex.parrotaudiosuite.xmlparser.SoundEffect;
import com.rennobex.parrotaudiosuite.xmlparser.Source;
import com.rennobex.parrotaudiosuite.xmlparser.WifiSettings;
import com.rennobex.parrotaudiosuite.xmlparser.XmlParserCommon;
import com.rennobex.parrotaudiosuite.xmlparser.ZikMuXmlParser;
import com.rennobex.parrotaudiosuite.xmlparser.ZikXmlParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Connector {

	private static final String TAG = "Connector";
	private static final boolean DEBUG = true;

	// Message types sent from the BTManager handler
	protected static final int MSG_BT_STATE_CHANGED = 0;
	protected static final int MSG_BT_RESPONSE = 1;
	protected static final int MSG_BT_REQUEST_FAIL = 2;
	protected static final int MSG_BT_CONNECTING_FAIL = 3;
	protected static final int MSG_BT_CONNECTION_LOST = 4;
	protected static final int MSG_BT_FIRMWARE = 5;
	protected static final int MSG_BT_CANNOT_CONNECT_NEED_ANOTHER_FIRMWARE = 6;
	// Message types sent from the TCPManager handler
	protected static final int MSG_TCP_STATE_CHANGED = 0;
	/**
	 * The TCP codes reuse the BT values 0 to 4; they never clash because only HandlerTCP reads
	 * them.
	 */
	protected static final int MSG_TCP_RESPONSE = 1;
	protected static final int MSG_TCP_REQUEST_FAIL = 2;
	protected static final int MSG_TCP_CONNECTING_FAIL = 3;
	protected static final int MSG_TCP_CONNECTION_LOST = 4;

	public static final int DEVICE_TYPE_UNKNOWN = -1;
	public static final int DEVICE_TYPE_ZIK = 1;
	public static final int DEVICE_TYPE_ZIKMU = 2;

	private static final int REQUEST_NONE = 0;
	private static final int REQUEST_UPDATING_FIRMWARE = 2;

	// Constants that indicate the current connection state
	public static final int ST_NOT_CONNECTED = 0; // we're doing nothing
	public static final int ST_CONNECTING = 1; // now initiating an outgoing connection
	public static final int ST_CONNECTED = 2; // now connected to a remote device

	/**
	 * Set by the first getInstance(Context, Handler) call; later calls return it and ignore their
	 * arguments.
	 */
	private static Connector mInstance;

	/**
	 * Static, and recreated by every constructor call; each handler reaches its Connector only
	 * through a weak reference.
	 */
	private static HandlerBT mHandlerBT;
	private static HandlerTCP mHandlerTCP;

	private BTManager mBt;
	private TCPManager mTcp;
	private Context mContext;
	private TimerSafirUpdate timerSafirUpdate;
	private TimerZikUpdate timerZikUpdate;
	private boolean isWasReconnectAfterInstall = false;
	/**
	 * Handler via which we send messages to the UI
	 */
	private final Handler mHandler;
	/**
	 * A queue that serializes requests to the headset.
	 */
	private Queue<Request> mRequestsQueue = new ConcurrentLinkedQueue<Request>();

	/**
	 * Stays DEVICE_TYPE_UNKNOWN until the reply to /api/system/device_type/get or a TCP connection
	 * sets it; parsResponse routes every reply by this value.
	 */
	private int mDeviceType = DEVICE_TYPE_UNKNOWN;
	/**
	 * The overall link state as reported to the service; it follows whichever transport's handler
	 * last reported a change.
	 */
	private int mState = ST_NOT_CONNECTED;
	private int mRequestState = REQUEST_NONE;
	boolean fix;

	// boolean that indicates whether a "notify" message should be sent when all has been responded on a
	// Zikmu device
	private boolean isNotifyPending = false;

	// flag that we have just been connected and "syncing" data in the background
	// as the user sees it
	private boolean isSyncData = false;

	/**
	 * Builds both transport managers at once, each wired to its own handler, but opens no link; a
	 * caller must invoke connect() or connectTcp().
	 */
	public Connector(Context context, Handler handler) {
		mHandler = handler;
		mContext = context;

		mHandlerBT = new HandlerBT(this);
		mHandlerTCP = new HandlerTCP(this);
		mBt = new BTManager(mHandlerBT, mContext);
		mTcp = new TCPManager(mHandlerTCP, mContext);
	}

	public static synchronized Connector getInstance(Context context, Handler handler) {
		if (mInstance == null) {
			mInstance = new Connector(context, handler);
		}
		return mInstance;
	}

	/**
	 * Returns null until the two-argument form has run once.
	 */
	public static synchronized Connector getInstance() {
		return mInstance;
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Runs on the handler thread whenever a transport reports a change. Dropping to
	 * ST_NOT_CONNECTED clears the queue, so no request waits at the head for a reply that cannot
	 * come. Every call also sends MSG_ST_CHANGED with the state in arg1 and the device type in
	 * arg2.
	 */
	private synchronized void setState(int state) {
		if (DEBUG)
			Log.d(TAG, "Set state " + mState + " -> " + state);
		mState = state;
		if (mState == ST_NOT_CONNECTED) {
			mRequestsQueue.clear();
		}

		mHandler.obtainMessage(ParrotService.MSG_ST_CHANGED, mState, mDeviceType).sendToTarget();
	}

	public boolean isConnected() {
		return mState == ST_CONNECTED;
	}

	public boolean isTCPConnected() {
		return mTcp.isConnected();
	}

	public boolean isFirmwareUpdating() {
		return mBt.getFimwareUpdatingMode();
	}

	/**
	 * Set number of device Zik or ZikMu
	 * 
	 * @param type
	 */
	private void setTypeDevice(int type) {
		// Sends the same MSG_ST_CHANGED as setState, so the service learns the new type along with
		// the unchanged state.
		if (DEBUG)
			Log.d(TAG, "set device type = " + type);
		mDeviceType = type;
		mHandler.obtainMessage(ParrotService.MSG_ST_CHANGED, mState, mDeviceType).sendToTarget();
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	/**
	 * Only clears the field; unlike setTypeDevice it sends nothing to the service.
	 */
	public void removeDeviceType() {
		if (DEBUG)
			Log.d(TAG, "remove device type");
		mDeviceType = DEVICE_TYPE_UNKNOWN;
	}

	/**
	 * Only starts Bluetooth; TCP is tried later by HandlerBT when this attempt fails or the link
	 * drops.
	 */
	public synchronized void connect() {
		if (mState != ST_CONNECTED) {
			mBt.connect();
		}
	}

	/**
	 * The TCP link is closed first so that, once RFCOMM is up, the two transports are not both
	 * live.
	 */
	public synchronized void connectRfcomm() {
		mTcp.disconnect();
		mBt.connect();
	}

	public synchronized void connectTcp() {

		// TCP is only a fallback. It is skipped while RFCOMM is connected or still connecting, and
		// it targets the friendly name stored in ZikmuOptions.
		if (mBt.getState() != ST_CONNECTED && mBt.getState() != ST_CONNECTING) {
			mTcp.connect(ZikmuOptions.getInstance(mContext).getFriendlyName());
		}
	}

	public synchronized void reconnect() {
		disconnect();
		// mState is still connected until the handler hears of the loss, so connect() would not act.
		mBt.connect();

	}

	public synchronized void disconnectRfcomm() {
		if (mBt.isConnected()) {
			mBt.disconnect();
		}
	}

	public synchronized void disconnectTcp() {
		if (mTcp.isConnected()) {
			mTcp.disconnect();
		}
	}

	/**
	 * Closes both transports. The state change arrives later through the handlers, which then
	 * clear the queue via setState.
	 */
	public synchronized void disconnect() {
		if (mState != ST_NOT_CONNECTED) {
			mBt.disconnect();
			mTcp.disconnect();
		}
	}

	public synchronized void sendData(String path) {
		sendData(path, null);
	}

	/**
	 * Queues one request and starts it only if nothing else is in flight. The request is dropped
	 * without notice when not connected or while isFirmwareUpdating() is true.
	 */
	public synchronized void sendData(String path, String data) {
		// Return if not connected
		if (mState != ST_CONNECTED) {
			return;
		}
		if (isFirmwareUpdating())
			return;
		// Earlier copies of the same plain get (same path, no data) are removed, so the newest
		// copy takes their place at the tail. The head is skipped because it is already in flight;
		// for example, queue [A, B, C] plus another B gives [A, C, B]. Removing while iterating
		// works because ConcurrentLinkedQueue iterators are weakly consistent.
		synchronized (mRequestsQueue) {
			if (!mRequestsQueue.isEmpty()) {
				for (Request r : mRequestsQueue) {
					if (r != mRequestsQueue.peek() && r.getData() == null && r.getPath().equals(path)) {
						if (DEBUG)
							Log.d(TAG, "request already exist");
						mRequestsQueue.remove(r);
					}
				}
			}
		}

		if (DEBUG)
			Log.d(TAG, "put to stack api = |" + path + "| data = |" + data + "|");
		mRequestsQueue.add(new Request(path, data));
		// if we have accumulated too much stuff in the queue,
		// then something seems to have gone wrong. Reconnect
		if (mRequestsQueue.size() > 50) {
			// More than 50 waiting requests is taken as a stuck link, and both transports are
			// restarted.
			reconnect();
		}

		// A size of one means the queue was empty and nothing is awaiting a reply, so this request
		// must go out now. Otherwise the reply to the current head triggers it through
		// executeNextTask.
		if (mRequestsQueue.size() == 1) {
			executeTask();
		}
	}

	/**
	 * Remove current task from the queue and execute next task if queue is not empty
	 */
	private void executeNextTask() {
		// Called only after the head has been answered or has failed; removing it makes the next
		// request the head. On an empty queue the NoSuchElementException is caught and logged, and
		// executeTask then takes its empty-queue branch.
		synchronized (mRequestsQueue) {
			try {
				mRequestsQueue.remove();
			} catch (Exception e) {
				Log.e(TAG, "execute next task but it is already empty", e);
			}
		}
		executeTask();
	}

	/**
	 * Execute current task if exist
	 */
	private void executeTask() {
		// send pending requests
		if (mRequestsQueue.isEmpty()) {
			if (DEBUG)
				Log.d(TAG, "execute task, stack is empty");

			// The start-request methods raise isSyncData. The first time the queue drains after a
			// connection, the matching options object is marked synced and the analytics helper
			// records the event.
			if (isSyncData) {
				isSyncData = false;
				if (mDeviceType == DEVICE_TYPE_ZIK) {
					if (DEBUG)
						Log.d(TAG, "All data is sync");
					GoogleAnaliticsUtil.zikOpenMenu();
					ZikOptions.getInstance(mContext).setSync(true);
				} else if (mDeviceType == DEVICE_TYPE_ZIKMU) {
					if (DEBUG)
						Log.d(TAG, "All data is sync");
					GoogleAnaliticsUtil.zikMuOpenMenu();
					ZikmuOptions.getInstance(mContext).setSync(true);
				}
			}

			// Zikmu device without an RFCOMM connection, or with pending notify,
			// asks for changes by sending a notify request here:
			if (mDeviceType == DEVICE_TYPE_ZIKMU && (!mBt.isConnected() || isNotifyPending)) {
				// Sends the notify request again so the device keeps reporting changes. Over TCP
				// this happens on every drain; on Bluetooth it happens only when parsZikmu
				// deferred a notify until the queue ran dry.
				if (DEBUG)
					Log.d(TAG, "STS NOTIFY is SEND !!!");
				isNotifyPending = false;
				sendZikMuNotify();
			}
		} else {
			// The head stays in the queue while in flight; it is removed only when its reply or
			// failure reaches executeNextTask.
			String path = mRequestsQueue.element().getPath();
			String data = mRequestsQueue.element().getData();
			byte[] request;

			// Bluetooth is used whenever it is connected, and TCP only otherwise. With neither
			// connected nothing is sent, and the head stays until setState clears the queue.
			if (mBt.getState() == ST_CONNECTED) {
				if (mDeviceType == DEVICE_TYPE_ZIK) {
					request = Protocol.getRequestZik(path, data);
				} else if (mDeviceType == DEVICE_TYPE_ZIKMU) {
					request = Protocol.getRequestZikMu(path, data);
				} else {
					// Before the type is known, the request is framed without data, so any data on
					// it is not sent; startRequest queues only the data-free type probe.
					request = Protocol.getRequestZik(path);
				}
				mBt.send(request);
			} else if (mTcp.getState() == ST_CONNECTED) {
				mTcp.send(path, data);
			}
		}
	}

	/**
	 * Sent outside the queue, so its reply never matches the head; parsZikmu handles that reply
	 * without advancing the queue. The argument is the last notify state stored in ZikmuOptions.
	 */
	private void sendZikMuNotify() {
		if (mBt.getState() == ST_CONNECTED) {
			mBt.send(Protocol.getRequestZikMu("/api/notify", "arg=" + ZikmuOptions.getInstance(mContext).getNotifyState()));
		} else if (mTcp.getState() == ST_CONNECTED) {
			mTcp.send("/api/notify", "arg=" + ZikmuOptions.getInstance(mContext).getNotifyState());
		}
	}

	/**
	 * Send API request to check firmware upload status
	 * 
	 * @return true if the request was sent, else false
	 */
	public boolean checkFirmwareStatus() {
		// Bypasses the queue and writes straight to mBt, so its reply can arrive while another
		// request is at the head. A send that throws is reported as false.
		if (mState != ST_CONNECTED) {
			return false;
		} else {
			byte[] request = Protocol.getRequestZik("/api/software/download_check_state/get");
			mRequestState = REQUEST_UPDATING_FIRMWARE;
			try {
				mBt.send(request);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Only queues the type probe; HandlerBT and HandlerTCP call this right after entering
	 * ST_CONNECTED.
	 */
	private void startRequest() {
		sendData("/api/system/device_type/get");
		// the response redirects to either zikStartRequest() or zikMuStartRequest()
		// in Connector.parsResponse()
	}

	private void zikStartRequest() {
		// Clearing drops the type probe still at the head, so the first sendData below finds an
		// empty queue and is sent at once.
		mRequestsQueue.clear();
		if (mBt.isConnected() && mBt.getDevice() != null) {
			ZikOptions.getInstance(mContext).setMacAddress(mBt.getDeviceAddress());
		}
		// Set before queuing so that executeTask marks ZikOptions as synced once every reply below
		// has been handled.
		isSyncData = true;
		// software version get is at the top of the stack
		sendData("/api/software/version/get");
		sendData("/api/audio/specific_mode/enabled/get");
		sendData("/api/audio/noise_cancellation/enabled/get");
		sendData("/api/audio/sound_effect/get");
		sendData("/api/audio/equalizer/get");
		sendData("/api/audio/equalizer/presets_list/get");
		sendData("/api/software/version_checking/get");
		sendData("/api/bluetooth/friendlyname/get");
		sendData("/api/system/battery/get");
		sendData("/api/system/anc_phone_mode/enabled/get");
		sendData("/api/system/auto_connection/enabled/get");
		sendData("/api/system/auto_power_off/presets_list/get");
		sendData("/api/system/auto_power_off/get");
		sendData("/api/system/head_detection/enabled/get");
		// The app's version name, read from resources, is sent as data to the device.
		sendData("/api/appli_version/set", mContext.getResources().getString(R.string.app_version_name));
		sendData("/api/audio/equalizer/factory_definable/set", "true");
		sendData("/api/audio/equalizer/modif_state/get");
	}

	/**
	 * Queue the initial requests for a Zikmu device
	 */
	private void zikMuStartRequest() {
		// Clearing removes the type probe at the head, so the first sendData below goes out at
		// once. On Bluetooth the notify request is sent first, outside the queue, to start device
		// notifications.
		mRequestsQueue.clear();
		if (mBt.isConnected() && mBt.getDevice() != null) {
			ZikmuOptions.getInstance(mContext).setMacAddress(mBt.getDeviceAddress());
		}
		if (mBt.isConnected()) {
			sendZikMuNotify();
		}
		isSyncData = true;
		sendData("/api/system/software/version/get");
		sendData("/api/config/product_name/get");
		sendData("/api/control/audio_effects/state/get");
		sendData("/api/control/mixer/state/get");
		sendData("/api/control/equalizer/state/get");
		sendData("/api/audio/equalizer/presets_list/get");
		sendData("/api/audio/equalizer/preset_id/get");
		sendData("/api/audio/mixer_channels/get");
		sendData("/api/audio/channels/get");
		sendData("/api/config/roomdimension/get");
		sendData("/api/control/bassboost/get");
		sendData("/api/control/rampup/get");
		sendData("/api/network/wifi/server/list/scan");
		sendData("/api/network/wifi/get");
		sendData("/api/browsing/samba/share/list/scan");
		sendData("/api/system/wifi/get");
		sendData("/api/system/software/update/automatic/get");
		sendData("/api/system/software/update/get");
		sendData("/api/browsing/samba/config/get");
		sendData("/api/network/wifi/ip/get");
		sendData("/api/control/playpause/get");
		sendData("/api/control/track/metadata/get");
		sendData("/api/control/source/list/get");
		sendData("/api/control/volume/get");
		sendData("/api/control/source/get");
	}

	/**
	 * Send request for firmware installing on ZIK
	 * 
	 * @param data
	 *            firmware file
	 * @param numbFragment
	 *            number fragment 0 - max
	 * @return true if fragment was done, else false
	 */
	public boolean sendFirmwareOnDevice(byte[] data, int numbFragment) {
		// Only ST_NOT_CONNECTED blocks the upload. Each fragment is framed by
		// Protocol.getUploadPacket and written straight to mBt, outside the request queue; a send
		// that throws returns false.
		if (mState == ST_NOT_CONNECTED) {
			if (DEBUG)
				Log.d(TAG, "sendFirmwareOnDevice ST_NOT_CONNECTED");
			return false;
		}
		byte[] request = Protocol.getUploadPacket(data, numbFragment);
		// The start time is taken before the send. If the send returned within 10 000 ms, the
		// extra mBt call below is made, and anything it throws is ignored.
		long time = System.currentTimeMillis();
		try {
			mBt.send(request);
		} catch (Exception e) {
			return false;
		}
		if (System.currentTimeMillis() < time + 10000) {
			try {
				fixIssuesOnHtcDevices();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Pars response from headset and update the device options from response.
	 * 
	 * @param xml
	 *            xml message from device
	 */
	final synchronized void parsResponse(String xml) {
		// Runs on a new worker thread for each reply and holds the Connector's lock, so parsing
		// and the queue steps it triggers happen one reply at a time.
		if (DEBUG)
			Log.d(TAG, "pars: [" + xml + "]");
		// if this is a notify from a connected ZIK, there is nothing further to do except send a get request
		if (mDeviceType == DEVICE_TYPE_ZIK) {
			// For DEVICE_TYPE_ZIK, a notify carries the path that changed. A get for that path is
			// queued, and the method returns without advancing the queue, since the notify is not
			// the reply to the head.
			ZikXmlParser parser = new ZikXmlParser();
			String pathNotif = parser.loadNotify(xml);
			if (pathNotif != null) {
				if (DEBUG)
					Log.d(TAG, "Zik notify api = " + pathNotif);
				sendData(pathNotif);
				return;
			}
		}
		
		XmlParserCommon parser = new XmlParserCommon();
		MesState mesState = parser.loadHeader(xml);

		// A reply with no readable header advances the queue only for DEVICE_TYPE_ZIKMU; for other
		// types the head stays in flight.
		if (mesState == null) { 
			if (DEBUG)
				Log.d(TAG, "mesState is null");
            if (mDeviceType == DEVICE_TYPE_ZIKMU) {
                executeNextTask();
            }
		} else {
			if (mDeviceType == DEVICE_TYPE_UNKNOWN) {
				// While the type is unknown, an error reply to the probe is handled as
				// DEVICE_TYPE_ZIK.
				if (mesState.isError()) {
					setTypeDevice(DEVICE_TYPE_ZIK);
					zikStartRequest();
				} else {
					// While the type is unknown, replies to other paths are ignored. A type value
					// of 2 selects DEVICE_TYPE_ZIKMU, and any other value selects DEVICE_TYPE_ZIK.
					if (mesState.getPath().equals("/api/system/device_type/get")) {
						int type = parser.loadDeviceType(xml);
						if (DEBUG)
							Log.d(TAG, "Device Type = " + type);
						if (type == DEVICE_TYPE_ZIKMU) {
							// When AppConfig.isZikOnly returns true, a DEVICE_TYPE_ZIKMU device is
							// disconnected instead of being set up.
							if (AppConfig.isZikOnly(mContext)) {
								disconnect();
							} else {
								setTypeDevice(DEVICE_TYPE_ZIKMU);
								zikMuStartRequest();
							}

						} else {
							setTypeDevice(DEVICE_TYPE_ZIK);
							zikStartRequest();
						}
					}
				}
			} else if (mDeviceType == DEVICE_TYPE_ZIK) {
				// An error reply still ends the exchange: nothing is stored, the head is dropped
				// and the next request is sent.
				if (mesState.isError()) {
					executeNextTask();
				} else {
					parsZik(mesState.getPath(), xml);
				}
			} else if (mDeviceType == DEVICE_TYPE_ZIKMU) {
				if (mesState.isError()) {
					executeNextTask();
				} else {
					parsZikmu(mesState.getPath(), mesState.getState(), xml);
				}
			}
		}
	}

	/**
	 * Sends a bare broadcast with only the action set; receivers must read the options objects
	 * themselves.
	 */
	private void notifyUI(String action) {

		Intent intent = new Intent();
		intent.setAction(action);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Pars response method that pars xml message and set value to obtain object
	 * 
	 * @param api
	 *            API method
	 * @param xml
	 *            xml response
	 */
	private void parsZik(String api, String xml) {
		// Each branch stores what it parsed into the shared ZikOptions and broadcasts the actions
		// of the screens that show it. No branch returns early, so the call at the end advances
		// the queue exactly once per reply. A reply whose path is not listed is dropped the same
		// way.
		ZikXmlParser parser = new ZikXmlParser();
		ZikOptions zikOptions = ZikOptions.getInstance(mContext);

		if (api.equals("/api/audio/specific_mode/enabled/get")) {

			String state = parser.loadEnabled(xml);
			if (state != null) {
				zikOptions.setLouReed(Boolean.parseBoolean(state));
				notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_DASHBOADR");
				notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_EQUALIZER");
				notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_SOUND_EFFECT");
			}
		} else if (api.equals("/api/audio/noise_cancellation/enabled/get")) {

			String state = parser.loadEnabled(xml);
			if (state != null) {
				zikOptions.setNoiseCancellation(Boolean.parseBoolean(state));
				notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_DASHBOADR");
			}
		} else if (api.equals("/api/audio/sound_effect/get")) {

			// While the LouReed flag is on, sound effect replies are not stored at all.
			if (!zikOptions.isLouReed()) {
				SoundEffect soundEffect = parser.loadSoundEffect(xml);
				if (soundEffect != null) {
					zikOptions.setSoundEffect(soundEffect.isEnabled());
					zikOptions.setAngleSoundEffect(soundEffect.getAngle());
					zikOptions.setRoomSizeSoundEffect(soundEffect.getRoomSize());
					notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_SOUND_EFFECT");
					notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_DASHBOADR");
				}
			}
		} else if (api.equals("/api/audio/equalizer/presets_list/get")) {

			ArrayList<EQ_Zik> eqList = parser.loadSEPresetsList(xml);
			if (eqList != null) {
				zikOptions.setEQ(eqList);
				notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_EQUALIZER");
			}
		} else if (api.equals("/api/audio/equalizer/get")) {

			EQstate eqState = parser.loadSEQcurrent(xml);
			if (eqState != null) {
				zikOptions.setEqualizer(eqState.isEnabled());
				zikOptions.setEqualizerPresedId(eqState.getPresetId());
				// Preset values are stored only when the parsed software version is 1.08 or
				// higher; for example, 1.07 keeps the old values.
				if (zikOptions.getSoftwareVersionPars() >= 1.08) {
					zikOptions.setEqualizerPresedValue(eqState.getPresetValue());
				}
				notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_DASHBOADR");
				notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_EQUALIZER");
			}

		} else if (api.equals("/api/software/version/get")) {

			String version = parser.loadSowtwareVersion(xml);
			if (version != null) {
				GoogleAnaliticsUtil.sendZikVersion(version);
				zikOptions.setSoftwareVersion(version);
				mHandler.obtainMessage(ParrotService.MSG_ZIK_CHECK_AVAILABLE_VERSION).sendToTarget();
				notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_SYSTEM");
				// A live timerZikUpdate means an install was under way, so this version reply
				// comes from the device after it. The timer is stopped, and notifyZikUpdateState
				// reports with isWasReconnectAfterInstall set.
				if (timerZikUpdate != null) {
					isWasReconnectAfterInstall = true;
					timerZikUpdate.stop = true;
					timerZikUpdate = null;
					notifyZikUpdateState();
				} else {
					// Outside an install, a parsed version below 1.1 flags the device as needing
					// new firmware; for example, 1.08 sets the flag and 1.1 does not.
					if (1.1f > zikOptions.getSoftwareVersionPars()) {
						zikOptions.setRequireNewFirmware(true);
						notifyUI("com.rennobex.parrotaudiosuite.activity.zik.ACTION_APP_REQUIRE_NEW_VERSION");
					}
				}
			} else {
				// An unreadable version reply empties the queue and closes the link. The
				// executeNextTask at the end then meets an empty queue, which is caught and
				// logged.
				mRequestsQueue.clear();
				disconnect();
			}
		} else if (api.equals("/api/bluetooth/friendlyname/get")) {

			String name = parser.loadFriendlyName(xml);
			if (name != null) {
				zikOptions.setFriendlyName(name);
				notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_SYSTEM");
				notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_DASHBOADR");
			}
		} else if (api.equals("/api/system/battery/get")) {

			BatteryState battery = parser.loadBattery(xml);
			if (battery != null) {
				// A level of -1 leaves battery data untouched. While charging, the stored level is
				// forced to 0. An unlisted state string updates the level but keeps the previous
				// type.
				if (battery.getLevel() > -1) {
					zikOptions.setBatteryLevel(battery.getLevel());
					String state = battery.getState();
					if (state.equals("charged")) {
						zikOptions.setBatteryLevelType(ZikOptions.BatteryLevelType.ST_CHARGED);
					} else if (state.equals("charging")) {
						zikOptions.setBatteryLevelType(ZikOptions.BatteryLevelType.ST_CHARGING);
						zikOptions.setBatteryLevel(0);
					} else if (state.equals("discharging")||state.equals("in_use")) {
						zikOptions.setBatteryLevelType(ZikOptions.BatteryLevelType.ST_DISCHARGING);
					}
					notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_BATTERY");
				}
			}

		} else if (api.equals("/api/software/version_checking/get")) {

			boolean check = parser.loadVersionChecking(xml);
			Log.d(TAG, "!!! SOFTWARE_VERSION_CHEKING_GET = " + check);
			zikOptions.setVersionChecking(check);
		} else if (api.equals("/api/software/download_size/set")) {

			// A stored byte count means the device accepted the upload size. The queue is emptied
			// and mBt enters firmware mode, which makes sendData drop requests. The count goes to
			// the service as an Integer in the message's obj.
			String storedByte = parser.loadSetAnswerFirmware(xml);
			if (storedByte != null) {
				mRequestsQueue.clear();
				mBt.setFimwareUpdatingMode(true);
				mHandler.obtainMessage(ParrotService.MSG_ZIK_UPLOAD_FIRMWARE, Integer.parseInt(storedByte)).sendToTarget();
			}
		} else if (api.equals("/api/system/anc_phone_mode/enabled/get")) {

			String state = parser.loadEnabled(xml);
			if (state != null) {
				zikOptions.setAncDduringCall(Boolean.parseBoolean(state));
				notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_SYSTEM");
			}
		} else if (api.equals("/api/system/auto_connection/enabled/get")) {

			String state = parser.loadEnabled(xml);
			if (state != null) {
				zikOptions.setBTAutoConnect(Boolean.parseBoolean(state));
				notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_SYSTEM");
			}
		} else if (api.equals("/api/system/auto_power_off/presets_list/get")) {
			ArrayList<Integer> powerList = parser.loadAutoPowerOffList(xml);
			if (powerList != null) {
				zikOptions.setAutoPowerOffList(powerList);
				notifyUI("com.rennobex.parrotaudiosuite.fragments.zik.FragmentAutoPowerOff.ACTION_UPDATE_UI");
			}
		} else if (api.equals("/api/system/auto_power_off/get")) {

			int power = parser.loadAutoPowerOff(xml);
			zikOptions.setAutoPowerOff(power);
			notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_SYSTEM");
		} else if (api.equals("/api/system/head_detection/enabled/get")) {

			boolean head = parser.loadHeadDetection(xml);
			zikOptions.setHeadDecetion(head);
			notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_SYSTEM");
		} else if (api.equals("/api/audio/equalizer/modif_state/get")) {

			boolean modified = parser.loadEQModifyState(xml);
			zikOptions.setEQModified(modified);
			notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_UPDATE_UI_EQUALIZER");
		} else if (api.equals("/api/audio/equalizer/default_value/set")) {
			sendData("/api/audio/equalizer/get");
		}
		executeNextTask();
	}

	/**
	 * Pars response method that pars xml message from zikmu and set value to obtain object
	 * 
	 * @param api
	 *            API method
	 * @param xml
	 *            xml response
	 */
	private void parsZikmu(String api, int mesState, String xml) {
		// Works like parsZik but for DEVICE_TYPE_ZIKMU, storing into ZikmuOptions. Every branch
		// falls through to executeNextTask except two: the notify reply, and an empty content-list
		// reply, which advances early and returns.
		ZikMuXmlParser parser = new ZikMuXmlParser();
		ZikmuOptions zikMuOptions = ZikmuOptions.getInstance(mContext);

		if (api.equals("/api/notify")) {
			ArrayList<MesState> notifyList = parser.loadNotifyList(xml);
			boolean noNotify = true;

			// Each entry carries a path and a change counter. Only entries newer than the stored
			// notify state, known to ZikmuAPI and not the content list get are fetched again. For
			// example, with stored state 5 and entries at 4 and 7, only the 7 is queued.
			for (MesState state : notifyList) {
				if (DEBUG)
					Log.d(TAG, "notify state=" + state.getState() + " API=" + state.getPath());

				if (state.getState() > zikMuOptions.getNotifyState() && !state.getPath().equals("/api/browsing/content/list/get")
						&& ZikmuAPI.isAPI(state.getPath())) {
					sendData(state.getPath());
					noNotify = false;
				}
			}
			// The counter of the whole notify message becomes the baseline for the next
			// comparison.
			zikMuOptions.setNotifyState(mesState);
			// With nothing to fetch, the notify is sent again at once so the device keeps
			// reporting. Otherwise it waits for the queue to drain: isNotifyPending makes
			// executeTask send it after the last queued reply.
			if (noNotify) {
				if (DEBUG)
					Log.d(TAG, "no notify for sending!");
				sendZikMuNotify();
			} else {
				// if something is already in the queue, then don't send notify immediately, but instead wait
				// until the end of the queue
				// is reached:
				if (mRequestsQueue.isEmpty()) {
					isNotifyPending = false;
					sendZikMuNotify();
				} else {
					isNotifyPending = true;
				}
			}
			// The notify reply was not the head of the queue, so returning here keeps the
			// in-flight request in place.
			return;
		} else if (api.equals("/api/control/playpause/get")) {

			zikMuOptions.setPlay(parser.loadPlayPauseState(xml));
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentPlayer.ACTION_UPDATE_UI");
		} else if (api.equals("/api/control/track/metadata/get")) {

			zikMuOptions.setTrackMetadata(parser.loadTrackData(xml));
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentPlayer.ACTION_UPDATE_UI");
		} else if (api.equals("/api/control/source/list/get")) {

			Log.e(TAG, "SOURCE_LIST_GET");
			Log.e(TAG, xml);
			ArrayList<Source> sourceList = parser.loadSourcesList(xml);
			zikMuOptions.setSourcesList(sourceList);
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSourceList.ACTION_UPDATE_UI");
			
			GoogleAnaliticsUtil.trackAudioInputWithUpnp(sourceList);
			
		} else if (api.equals("/api/control/volume/get")) {

			int volume = parser.loadSpeakerVolume(xml);
			if (volume != -1) {
				// The device value is divided by 0.63 and truncated; for example, 50 becomes 79.
				volume = (int) (volume / 0.63);
				zikMuOptions.setSpeakerVolume(volume);
				notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentPlayer.ACTION_UPDATE_UI");
			}
		} else if (api.equals("/api/browsing/content/list/state/get")) {

			ContentState cState = parser.loadContentState(xml);
			if (cState != null) {
				zikMuOptions.setContentState(cState);
				// The offset starts at 0, which restarts the list. If a list is held and the state
				// is not complete, the next page starts after it; offset 40 with 20 items gives
				// 60. The state's age is sent along.
				int offset = 0;
				if (zikMuOptions.getContentList() != null && !zikMuOptions.getContentState().isCompleted()) {
					offset = zikMuOptions.getContentList().getCount() + zikMuOptions.getContentList().getOffset();
				}
				sendData("/api/browsing/content/list/get", "offset=" + offset + "&age=" + zikMuOptions.getContentState().getAge());
			}
		} else if (api.equals("/api/browsing/content/list/get")) {

			int offset = zikMuOptions.getFolderOffset();
			ContentList newContent = parser.loadContentList(xml);

			// Returns right after advancing, because the executeNextTask at the end would
			// otherwise advance a second time.
			if (newContent == null) {
				executeNextTask();
				return;
			}

			// The page is used only when no old age is recorded or the old age differs from the
			// current state's age; otherwise it is discarded. Offset 0 replaces the list; any
			// other offset goes to updateContentList.
			if (zikMuOptions.getOldAge() == -1 || zikMuOptions.getOldAge() != zikMuOptions.getContentState().getAge()) {

				zikMuOptions.setOldAge(-1);

				if (newContent.getOffset() == 0) {
					zikMuOptions.setContentList(null);
					zikMuOptions.setContentList(newContent);
				} else {

					zikMuOptions.updateContentList(newContent);

				}
			}

			// The folder offset records where the next page would start; it resets to 0 once the
			// list is complete or absent.
			if (zikMuOptions.getContentList() != null && !zikMuOptions.getContentState().isCompleted()) {
				offset = zikMuOptions.getContentList().getCount() + zikMuOptions.getContentList().getOffset();
				zikMuOptions.setFolderOffset(offset);
			} else {
				zikMuOptions.setFolderOffset(0);
			}
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentFolderList.ACTION_UPDATE_UI");
		} else if (api.equals("/api/browsing/folder/path/get")) {

			String folderPath = parser.loadFolderPath(xml);
			if (folderPath != null) {
				zikMuOptions.setFolderPath(folderPath);
				notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentFolderList.ACTION_UPDATE_UI");
			}
		} else if (api.equals("/api/control/source/get")) {

			Log.e(TAG, "PLAYER_CONTROL_SOURCE_GET === ");
			Log.e(TAG, xml);
			ActiveSource activeSource = parser.loadActiveSources(xml);
			if (activeSource != null) {
				zikMuOptions.setActiveSource(activeSource);
				notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSourceList.ACTION_UPDATE_UI");

				// A non-empty active source that is missing from the list is added as a new Source
				// built from its type alone, so the stored list includes the active source.
				ArrayList<Source> sourceList = zikMuOptions.getSourcesList();
					boolean isSource = false;
					for (Source source : sourceList) {
						if (source.getType().equals(activeSource.getSource())) {
							isSource = true;
							break;
						}
					}
				
				if (activeSource.getSource().length() > 0 && !isSource) {
					Source newSource = new Source(activeSource.getSource(), "", 0, false);
					sourceList.add(newSource);
					zikMuOptions.setSourcesList(sourceList);
				}
			}
		} else if (api.equals("/api/browsing/server/get")) {
			Server server = parser.loadSelectedServer(xml);
			if (server != null) {
				zikMuOptions.setActiveServer(server);
				notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentFolderList.ACTION_UPDATE_UI");
			}
		} else if (api.equals("/api/browsing/content/get")) {
			int activeItem = parser.loadIdItem(xml);
			if (activeItem != -1) {
				zikMuOptions.setActiveItem(activeItem);
				notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentFolderList.ACTION_UPDATE_UI");
			}
		} else if (api.equals("/api/audio/equalizer/presets_list/get")) {

			ArrayList<EQ> eqList = parser.loadEQPresetsList(xml);
			if (eqList != null) {
				zikMuOptions.setEQ(eqList);
				notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentEQ.ACTION_UPDATE_UI");
			}
		} else if (api.equals("/api/audio/equalizer/preset_id/get")) {

			int id = parser.loadEQPresetId(xml);
			if (id != -1) {
				zikMuOptions.setEqualizerPresedId(id);
				notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentEQ.ACTION_UPDATE_UI");
			}
		} else if (api.equals("/api/audio/equalizer/preset_value/get")) {
			// A preset value reply is used only when the selected preset id equals the user
			// position, so values for other presets are ignored.
			if (zikMuOptions.getEqualizerPresedId() == zikMuOptions.getUserPositionEQ()) {
				int[] eq = parser.loadEQcurrent(xml);
				if (eq != null) {
					zikMuOptions.setEqualizerPresedValue(eq);
					notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentEQ.ACTION_UPDATE_UI");
				}
			}

		} else if (api.equals("/api/audio/mixer_channels/get")) {

			ArrayList<SourcesVolume> sources = parser.loadSourcesVolume(xml);
			if (sources != null) {
				zikMuOptions.setSourcesVolume(sources);
				notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSourcesVolume.ACTION_UPDATE_UI");
			}
		} else if (api.equals("/api/audio/channels/get")) {

			int[] sources = parser.loadSourcesCurrent(xml);
			if (sources != null) {
				zikMuOptions.setSourcesCurrent(sources);
				notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSourcesVolume.ACTION_UPDATE_UI");
			}
		} else if (api.equals("/api/config/roomdimension/get")) {

			AudioConfig audio = parser.loadAudioConfig(xml);
			if (audio != null) {
				zikMuOptions.setAudioConfigRoom(audio.getId_roomdimension());
				zikMuOptions.setAudioConfigPosition(audio.getPosition());
				notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentAudioConfiguration.ACTION_UPDATE_UI");
			}
		} else if (api.equals("/api/control/bassboost/get")) {

			boolean bassboost = parser.loadBassBoostEnabled(xml);
			zikMuOptions.setBassBoost(bassboost);
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentAudioConfiguration.ACTION_UPDATE_UI");
		} else if (api.equals("/api/control/rampup/get")) {
			boolean rampUp = parser.loadRampUpEnabled(xml);
			zikMuOptions.setRampUp(rampUp);
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentAudioConfiguration.ACTION_UPDATE_UI");
		} else if (api.equals("/api/browsing/samba/share/list/get")) {
			
			ArrayList<Share> sambaList = parser.loadListSambaShares(xml);
			zikMuOptions.setSharingList(sambaList);
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentNetDrives.ACTION_UPDATE_UI");
		} else if (api.equals("/api/network/wifi/get")) {

			WifiSettings wfs = parser.loadWifiSettings(xml);
			zikMuOptions.setWifiSource(wfs);
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSystem.ACTION_UPDATE_UI");
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentWifi.ACTION_UPDATE_UI");
		} else if (api.equals("/api/system/software/update/automatic/get")) {

			boolean au = parser.loadUpdateEnabled(xml);
			zikMuOptions.setAutoUpdate(au);
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSystem.ACTION_UPDATE_UI");

		} else if (api.equals("/api/system/software/update/get")) {

			String versionNum = parser.loadVersionUpdateNum(xml);
			if (versionNum != null && versionNum.length()!= 0) {
				// The available version is raised only when the reported one compares newer
				// (result 1) than the stored one. A null or empty report clears it to an empty
				// string.
				if (StrUtil.compareVersionNumber(versionNum, zikMuOptions.getAvailableVersion()) == 1) {
					zikMuOptions.setAvailableVersion(versionNum);
					notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSystem.ACTION_UPDATE_UI");
				}
			}else{
				zikMuOptions.setAvailableVersion("");
			}
		} else if (api.equals("/api/system/software/version/get")) {

			String versionNum = parser.loadVersionNum(xml);
			GoogleAnaliticsUtil.sendZikMuVersion(versionNum);
			zikMuOptions.setFirmwareVersion(versionNum);
			// A live timerSafirUpdate means an install was running and the device has answered
			// again, so the progress timer stops and the firmware message is broadcast.
			if (timerSafirUpdate != null) {// if updating mode
				timerSafirUpdate.stop = true;
				timerSafirUpdate = null;
				notifyUI("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_MES");
			}
			// Firmware that compares equal to or above 2.00.09 also gets wifi and ethernet status
			// requests queued.
			if (StrUtil.compareVersionNumber(zikMuOptions.getFirmwareVersion(), "2.00.09") != -1) {
				sendData("/api/network/wifi/status/get");
				sendData("/api/network/ethernet/status/get");
			}
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSystem.ACTION_UPDATE_UI");
			notifyUI("com.rennobex.parrotaudiosuite.activity.zikmu.ZikmuBaseActivity.ACTION_UPDATE_UI");

		} else if (api.equals("/api/config/product_name/get")) {

			String productName = parser.loadProductName(xml);
			zikMuOptions.setFriendlyName(productName);

			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSystem.ACTION_UPDATE_UI");
			notifyUI("com.rennobex.parrotaudiosuite.activity.zikmu.ZikmuBaseActivity.ACTION_UPDATE_UI");
		} else if (api.equals("/api/network/wifi/wps/get")) {
			boolean wps = parser.loadWPS(xml);
			zikMuOptions.setWpsEnabled(wps);
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentWifi.ACTION_UPDATE_UI");
		} else if (api.equals("/api/network/wifi/server/list/get")) {
			ArrayList<Network> list = parser.loadWifiNetworks(xml);
			zikMuOptions.setWifiNets(list);
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentWifi.ACTION_UPDATE_UI");
		} else if (api.equals("/api/control/audio_effects/state/get")) {
			zikMuOptions.setAudioEffectsEnabled(parser.loadAudioEffects(xml));
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentMenu.ACTION_UPDATE_UI");
		} else if (api.equals("/api/control/mixer/state/get")) {
			zikMuOptions.setMixerEnabled(parser.loadMixer(xml));
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentMenu.ACTION_UPDATE_UI");
		} else if (api.equals("/api/control/equalizer/state/get")) {
			zikMuOptions.setEqualizerEnabled(parser.loadEQ(xml));
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentMenu.ACTION_UPDATE_UI");
		} else if (api.equals("/api/browsing/samba/config/get")) {
			zikMuOptions.setCfg(parser.loadSambaConfig(xml));
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentCfg.ACTION_UPDATE_UI");

		} else if (api.equals("/api/system/wifi/get")) {
			zikMuOptions.setWifiEnabled(parser.loadWifiEnabled(xml));
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentWifi.ACTION_UPDATE_UI");
			notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSystem.ACTION_UPDATE_UI");
		} else if (api.equals("/api/network/wifi/status/get")) {
			int st = parser.loadWiFiStatus(xml);
			// While the ignore flag is set, statuses 0 and 1 are skipped. Any other status, or any
			// status once the flag is clear, clears the flag and is stored.
			if (!zikMuOptions.isIgnoreWifi() || (st != 1 && st != 0)) {
				zikMuOptions.setIgnoreWifi(false);
				zikMuOptions.setWifiStatus(st);
				notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentWifi.ACTION_UPDATE_UI");
				notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentSystem.ACTION_UPDATE_UI");
			}
		} else if (api.equals("/api/network/wifi/ip/get")) {
			String ip = parser.loadWiIp(xml);
			if (ip != null && ip.length() > 0) {
				zikMuOptions.setWifiIP(ip);
				notifyUI("com.rennobex.parrotaudiosuite.fragments.zikmu.FragmentWifi.ACTION_UPDATE_UI");
			}
		} else if (api.equals("/api/network/ethernet/status/get")) {
			int status = parser.loadEthernetStatus(xml);
			// A status of 2 or more counts as connected; 0 and 1 do not.
			if (status >= 2) {
				zikMuOptions.setEthernetConnected(true);
			} else {
				zikMuOptions.setEthernetConnected(false);
			}

		}
		// Every branch except notify ends by advancing the queue.
		executeNextTask();
	}

	/**
	 * Acts only when no timerSafirUpdate is alive. The queue is cleared before the install
	 * request, so that request becomes the only head and is sent at once while the timer
	 * broadcasts progress.
	 */
	public void updateSafirInstall() {
		if (timerSafirUpdate == null || !timerSafirUpdate.isAlive()) {
			timerSafirUpdate = new TimerSafirUpdate();
			timerSafirUpdate.start();
			mRequestsQueue.clear();
			sendData("/api/system/software/update/install");
		}
	}

	/**
	 * True only while the timer thread is still running; it ends after its 100 steps or when
	 * stopped.
	 */
	public boolean isSafirUpdating() {
		return timerSafirUpdate != null && timerSafirUpdate.isAlive();
	}

	/**
	 * Only starts the progress timer; the install itself is not requested here.
	 */
	public void updateVoyagerInstall() {
		if (timerZikUpdate == null || !timerZikUpdate.isAlive()) {
			timerZikUpdate = new TimerZikUpdate();
			timerZikUpdate.start();
		}
	}

	/**
	 * Sets the flag; the thread sees it at its next step, up to 450 ms later.
	 */
	public void stopTimerZikUpdate() {
		if (timerZikUpdate != null) {
			timerZikUpdate.stop = true;
			timerZikUpdate = null;
		}
	}

	/**
	 * Broadcasts progress from 1 to 100 with a 900 ms pause after each step, about 90 seconds in
	 * all, unless parsZikmu stops it when the device reports its version.
	 */
	private class TimerSafirUpdate extends Thread {

		public boolean stop = false;

		public TimerSafirUpdate() {
		}

		@Override
		public void run() {
			for (int i = 1; i <= 100; i++) {
				if (stop)
					break;
				Intent intent = new Intent();
				intent.putExtra("size", i);
				intent.setAction("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_UPDATE_PROGRESS");
				mContext.sendBroadcast(intent);
				try {
					// Interruptions are ignored; the loop simply goes on to the next step.
					Thread.sleep(9 * 100);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Same loop with 450 ms steps, about 45 seconds in all; parsZik or stopTimerZikUpdate can end
	 * it early.
	 */
	private class TimerZikUpdate extends Thread {
		public boolean stop = false;

		public TimerZikUpdate() {
		}

		@Override
		public void run() {

			for (int i = 1; i <= 100; i++) {
				if (stop)
					break;
				Intent intent = new Intent();
				intent.putExtra("size", i);
				intent.setAction("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_INSTALLATION_PROGRESS");
				mContext.sendBroadcast(intent);
				try {
					// At the last step the outcome is broadcast before the final sleep, reflecting
					// whether the device came back during the run.
					if (i == 100)
						notifyZikUpdateState();
					Thread.sleep(450);
				} catch (Exception e) {}
			}

		}
	};

	/**
	 * Picks the state extra from the link and the reconnect flag. It is 2 when Bluetooth is
	 * connected and the device reconnected after install, 4 when connected without that, and 3
	 * when Bluetooth is not connected.
	 */
	public void notifyZikUpdateState() {

		Intent intent = new Intent();
		if (mBt.isConnected() && isWasReconnectAfterInstall)
			intent.putExtra("state", 2);
		else if (mBt.isConnected() && !isWasReconnectAfterInstall)
			intent.putExtra("state", 4);
		else
			intent.putExtra("state", 3);
		intent.setAction("com.rennobex.parrotaudiosuite.service.ACTION_FIRMWARE_MES");
		mContext.sendBroadcast(intent);
	}

	public void regetA2dpProxy() {
	}

	public void fixIssuesOnHtcDevices() throws Exception {
		mBt.fixIssuesOnHtcDevices();
	}

	public void setFix(boolean f) {
		fix = f;
	}

	/**
	 * The Handler that gets information back from the BTManager
	 */

	static final class HandlerBT extends Handler {

		/**
		 * Held weakly so the handler does not keep the Connector alive.
		 */
		WeakReference<Connector> mCon;

		HandlerBT(Connector con) {
			mCon = new WeakReference<Connector>(con);
		}

		@Override
		public void handleMessage(Message msg) {

			// Runs on the Looper of the thread that built the Connector, since the handler is
			// created with the no-argument constructor.
			final Connector con = mCon.get();
			switch (msg.what) {

			case MSG_BT_STATE_CHANGED: {
				if (DEBUG)
					Log.d(TAG, "MSG_BT_STATE_CHANGED");
				// The new state is read from mBt itself, not from the message.
				switch (con.mBt.getState()) {
				case ST_NOT_CONNECTED:
					con.setState(ST_NOT_CONNECTED);
					break;
				case ST_CONNECTING:
					con.setState(ST_CONNECTING);
					break;
				case ST_CONNECTED:
					// Once RFCOMM is up, a TCP link opened as fallback is closed, and the type
					// probe starts the setup sequence.
					if (con.mTcp.isConnected()) {
						con.mTcp.disconnect();
					}
					con.setState(ST_CONNECTED);
					con.startRequest();
					break;
				}
				break;
			}
			case MSG_BT_RESPONSE: {
				final String mes = (String) msg.obj;
				// Each reply is parsed on its own new thread, not on the handler's thread; the
				// parses take the Connector's lock, so they run one at a time.
				new Thread() {
					public void run() {
						con.parsResponse(mes);
					}
				}.start();
				break;
			}
			// A failed request is skipped like an answered one, so the queue keeps moving.
			case MSG_BT_REQUEST_FAIL:
				con.executeNextTask();
				break;
			case MSG_BT_FIRMWARE:// start updating
				if (DEBUG)
					Log.d(TAG, "MSG_BT_FIRMWARE");
				con.mHandler.obtainMessage(ParrotService.MSG_BT_FIRMWARE, msg.arg1, msg.arg2).sendToTarget();
				break;
			// Both a failed connect and a lost RFCOMM link fall back to TCP; connectTcp skips this
			// while Bluetooth is connected or connecting.
			case MSG_BT_CONNECTING_FAIL:
				if (DEBUG)
					Log.d(TAG, "MSG_BT_CONNECTING_FAIL");
				con.connectTcp();
				break;
			case MSG_BT_CONNECTION_LOST:
				if (DEBUG)
					Log.d(TAG, "MSG_BT_CONNECTION_LOST");
				con.connectTcp();
				break;
			case MSG_BT_CANNOT_CONNECT_NEED_ANOTHER_FIRMWARE:
				// An arg1 of 2, the DEVICE_TYPE_ZIKMU value, flags ZikmuOptions; any other value
				// flags ZikOptions. Each case sends its own broadcast.
				if (msg.arg1 == 2) {
					ZikmuOptions.getInstance(con.mContext).setNeedUpgradeFirmware(true);
					con.notifyUI("com.rennobex.parrotaudiosuite.service.PARROT_ACTION_NEED_ANOTHER_FIRMWARE_SAFIR");
				} else {
					ZikOptions.getInstance(con.mContext).setCannotConnectNeedUpgradeFirmware(true);
					con.notifyUI("com.rennobex.parrotaudiosuite.service.PPARROT_ACTION_NEED_ANOTHER_FIRMWARE");
				}
			default:
				break;

			}
		}
	}

	

	/**
	 * The Handler that gets information back from the TCPManager
	 */
	static final class HandlerTCP extends Handler {

		WeakReference<Connector> mCon;

		HandlerTCP(Connector con) {
			mCon = new WeakReference<Connector>(con);
		}

		@Override
		public void handleMessage(Message msg) {

			final Connector con = mCon.get();
			switch (msg.what) {

			case MSG_TCP_STATE_CHANGED: {
				if (DEBUG)
					Log.d(TAG, "MSG_TCP_STATE_CHANGED");
				// While RFCOMM is connected, TCP state changes never touch mState, and any TCP
				// link just opened is closed.
				if(con.mBt.isConnected()){
					Log.d(TAG, "RfComm is already connected");
					if(con.mTcp.isConnected())con.mTcp.disconnect();
					break;
				}
				switch (con.mTcp.getState()) {
				case ST_NOT_CONNECTED:
					con.setState(ST_NOT_CONNECTED);
					break;
				case ST_CONNECTING:
					con.setState(ST_CONNECTING);
					break;
				case ST_CONNECTED:
					// The type is set before the state, so the service's state message already
					// carries DEVICE_TYPE_ZIKMU. The probe's reply therefore reaches parsZikmu
					// rather than the type check in parsResponse.
					con.setTypeDevice(DEVICE_TYPE_ZIKMU);
					con.setState(ST_CONNECTED);
					con.startRequest();
					break;
				}
				break;
			}
			case MSG_TCP_RESPONSE: {
				final String mes = (String) msg.obj;
				// Parsed on its own thread, as in HandlerBT.
				new Thread() {
					public void run() {
						con.parsResponse(mes);
					}
				}.start();
				break;
			}
			case MSG_TCP_REQUEST_FAIL:
				if (DEBUG)
					Log.d(TAG, "MSG_TCP_REQUEST_FAIL");
				con.executeNextTask();
				break;
			// A failed or lost TCP link is only logged; no retry is made from here.
			case MSG_TCP_CONNECTING_FAIL:
				if (DEBUG)
					Log.d(TAG, "MSG_TCP_CONNECTING_FAIL");
				break;
			case MSG_TCP_CONNECTION_LOST:
				if (DEBUG)
					Log.d(TAG, "MSG_TCP_CONNECTION_LOST");
				break;
			}

		}
	}
}
