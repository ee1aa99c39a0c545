/*
 * Manages one serial-socket link to a headset that is already connected for A2DP audio, and
 * reports progress to a Handler as Connector message codes. connect() starts a ConnectThread. It
 * waits one second, then tries each A2DP-connected device in turn until a socket opens. A
 * successful socket starts a ConnectedThread and sends an open-session request. The first bytes
 * read after that request mark the link as connected, and later reads are parsed into responses or
 * firmware acknowledgements. mState, the socket and its streams, and the two thread references are
 * shared between the caller and both threads, mostly under the instance lock.
 */
package com.rennobex.parrotaudiosuite.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.rennobex.parrotaudiosuite.util.GoogleAnaliticsUtil;
import com.rennobex.parrotaudiosuite.util.ParrotFile;
import com.rennobex.parrotaudiosuite.util.ParrotUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BTManager {
	// Debugging
	private static final String TAG = "BTManager";
	private static final boolean DEBUG = true;

	// Member fields
	private BluetoothAdapter mAdapter;

	/**
	 * Receives every outcome of this class as a message code: state changes, connect failures,
	 * lost links, responses, firmware acks and the firmware dialog request.
	 */
	private final Handler mHandler;
	private final BluetoothHeadset mBluetoothHeadset;

	// Unique UUID for this application
	private static final UUID MY_UUID = UUID
			.fromString("0ef0f502-f0ee-46c9-986c-54ed027807fb");

	private BluetoothSocket mSocket;
	private InputStream mInStream;
	private OutputStream mOutStream;

	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	private BluetoothDevice mDevice;

	protected static final int ST_NOT_CONNECTED = 0;
	protected static final int ST_CONNECTING = 1;
	protected static final int ST_CONNECTED = 2;

	/**
	 * Holds one of ST_NOT_CONNECTED, ST_CONNECTING or ST_CONNECTED, and only setState changes it.
	 */
	private int mState = 0;
	
	public static final int DEVICE_TYPE_NONE = -1;
	public static final int DEVICE_TYPE_ZIK = 1;
	public static final int DEVICE_TYPE_ZIKMU = 2;
	
	private int typeDevice = DEVICE_TYPE_NONE;

	private BluetoothA2dpManager mBluetoothA2dpManager;


	private Context mContext;

	/**
	 * Set by openSession and cleared by the first read that follows. While it is true, send writes
	 * even though mState is still ST_CONNECTING.
	 */
	private boolean isOpeningSession = false;
	private boolean isUpdatingMode = false;
	// state methods
	public int getState() {
		return mState;
	}

	/**
	 * Posts MSG_BT_STATE_CHANGED on every call, even when the state does not change, so the
	 * handler must read getState() to learn the new value.
	 */
	private void setState(int state) {
		if (DEBUG)
			Log.d(TAG, "changed state " + mState + " to " + state);
		mState = state;
		mHandler.obtainMessage(Connector.MSG_BT_STATE_CHANGED).sendToTarget();
	}

	/** check is connected **/
	public boolean isConnected() {
		return mState == ST_CONNECTED;
	}

	public boolean isConnectedA2dp(BluetoothDevice device) {
		return mBluetoothA2dpManager.isConnected(device);
	}
	
	public boolean isConnectedHeadSet(BluetoothDevice device) {
		return mBluetoothHeadset.isConnected(device);
	}

	public BTManager(Handler handler, Context context) {

		mHandler = handler;

		mContext = context;

		mAdapter = BluetoothAdapter.getDefaultAdapter();

		this.mBluetoothA2dpManager = new BluetoothA2dpManager(this.mContext,
				mAdapter);

		if (Build.VERSION.SDK_INT < 11) {
			mBluetoothHeadset = new BluetoothHeadsetOldApi(context);
			Log.d("api", "<11");
		} else {
			mBluetoothHeadset = new BluetoothHeadsetNewApi(context);
		}
	}
 

	// start connecting process

	public synchronized void connect() {
		if (mState == ST_CONNECTED) {
			// already connected, nothing to do
		} else if (mState == ST_CONNECTING) {
			Log.d(TAG, "already connecting");
		} else {
			// A missing or disabled adapter fails at once, so no thread is started and the state
			// returns to not connected.
			if (mAdapter == null || !mAdapter.isEnabled()) {
				onConnectionFail();
				return;
			}
			// set current state
			setState(ST_CONNECTING);
			// start searching connected device and trying to connect them

			this.mConnectThread = new ConnectThread();
			this.mConnectThread.start();
		}
	}

	public synchronized void reconnect() {
		Log.d(TAG, "reconnect");
		// disconnect reports the loss and sets ST_NOT_CONNECTED before connect runs, so connect
		// always takes its third branch here.
		this.disconnect();
		this.connect();
	}

	// stop all

	public synchronized void disconnect() {

		// The reading thread is cancelled and the loss reported here, so mState is
		// ST_NOT_CONNECTED on return and a connect() right after starts a new link. The blocked
		// read that the closed socket makes fail reports nothing more.
		if (mState != ST_NOT_CONNECTED) {
			if (DEBUG)
				Log.d(TAG, "disconnect");
			if (mConnectedThread != null) {
				mConnectedThread.cancel();
				mConnectedThread = null;
				connectionLost();
			}
		}
	}

	// get connected device
	public BluetoothDevice getDevice() {
		// Returns null while connecting, even when a socket already exists.
		if (mState == ST_CONNECTED && mSocket != null) {
			return mSocket.getRemoteDevice();
		}
		return null;

	}

	// get connected device address
	public String getDeviceAddress() {
		if (mState != ST_CONNECTED) {
			return null;
		} else {
			return mSocket.getRemoteDevice().getAddress();
		}

	}

	/**
	 * Indicate that the connection attempt failed and notify the handler.
	 */
	private void onConnectionFail() {
		setState(ST_NOT_CONNECTED);
		mHandler.obtainMessage(Connector.MSG_BT_CONNECTING_FAIL).sendToTarget();
	}

	/**
	 * Indicate that the connection was lost and notify the handler.
	 */
	private synchronized void connectionLost() {
		// Clearing the firmware mode here makes the next link start with normal response parsing.
		mDevice = null;
		setFimwareUpdatingMode(false);
		if (DEBUG) {
			Log.d(TAG, "Connection Lost");
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		if (mSocket != null) {
			mSocket = null;
		}

		if (typeDevice == DEVICE_TYPE_ZIK) {
			GoogleAnaliticsUtil.zikDisConnnected();
		} else if (typeDevice == DEVICE_TYPE_ZIKMU) {
			GoogleAnaliticsUtil.zikMuDisConnnected();
		}

		// MSG_BT_CONNECTION_LOST is posted before the state-change message, so the handler sees
		// the loss first.
		mHandler.obtainMessage(Connector.MSG_BT_CONNECTION_LOST).sendToTarget();
		setState(ST_NOT_CONNECTED);
	}

	protected void setFimwareUpdatingMode(boolean updatingMode) {
		isUpdatingMode = updatingMode;
	}

	protected boolean getFimwareUpdatingMode() {
		return isUpdatingMode;
	}

	public void send(byte[] out) {
		synchronized (this) {
			// mConnectedThread exists in both allowed states, because onSocketConnected creates it
			// before openSession calls this.
			if ((mState == ST_CONNECTED) || this.isOpeningSession) {
				mConnectedThread.write(out);
			}
		}

	}

	/** create connected thread,send open session command */
	private void onSocketConnected() {
		// Cancelling a previous reader here would close mSocket, so this method runs only through
		// a successful connect, after a fresh socket has been assigned.
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		try {
			this.mInStream = mSocket.getInputStream();
			this.mOutStream = mSocket.getOutputStream();
			mConnectedThread = new ConnectedThread();
			mConnectedThread.start();
			// The reader thread is started first so that it is already blocked on the input stream
			// when the open-session reply arrives.
			openSession();

		} catch (IOException e) {
			connectionLost();
		}
	}

	/** open session send system request command */
	private void openSession() {
		if (DEBUG)
			Log.d(TAG, "open session");
		isOpeningSession = true;
		send(Protocol.getSystemRequest(Protocol.TYPE_MES_OPEN_SESSION));

	}



	/**
	 * Thread for creating an outgoing connection with a device and runs through
	 * the states of connecting and connected.
	 */
	private class ConnectThread extends Thread {
		/**
		 * Shared by every device tried in one search. After the first failed attempt it stays
		 * false, so all later failures go through checkVersionDevice.
		 */
		private boolean mFirst = true;

		public ConnectThread() {

		}

		public void run() {
			searchDevice();
		}

		private void searchDevice() {

			try {
				sleep(1000);
			} catch (InterruptedException e) {

			}

			List<BluetoothDevice> devices = mBluetoothA2dpManager
					.getConnectedDevices();
			if (devices != null) {

				for (BluetoothDevice device : devices) {
					if (DEBUG)
						Log.d(TAG, "Try to connect |A2DP| to "
								+ device.getName());
					int result = connect(device);
					// A result of -1 gets one retry. A result of 0 means the firmware dialog was
					// sent, and the loop moves on to the next device.
					if (result == -1) {
						// first attempt failed, retry once
						int resultCh = connect(device);
						if (resultCh == 1) {
							return;
						}
					} else if (result == 1) {
						return;
					}

				}

			} else {
				onConnectionFail();
				return;
			}

			Log.d(TAG, "no Zik or Zikmu devices");

			onConnectionFail();
			return;

		}

		/**
		 * Returns 1 when the socket connects, 0 when a firmware message was posted, and -1 for any
		 * other failure. The channel is asked for through reflection, and stays -1 if that call
		 * throws.
		 */
		private int connect(BluetoothDevice mmDevice) {
			int rfccom_channel = -1;
			try {
				Method method = mmDevice.getClass().getMethod(
						"getServiceChannel", new Class[] { ParcelUuid.class });
				rfccom_channel = (Integer) method.invoke(mmDevice,
						new ParcelUuid(MY_UUID));
			} catch (Exception e1) {
				Log.e(TAG, "get service channel error: ", e1);
			}

			try {
				Method m;

				// SDK less that 2.3
				if (Build.VERSION.SDK_INT <= 8) {
					Log.d(TAG, "sdk <= 8");
					if (rfccom_channel == 0) {
						Log.d(TAG, "set channel = -1");
						rfccom_channel = -1;
					}
				}

				// Only the first attempt of a search falls back to fixed channel 21. A retry that
				// still has no channel uses the service-record branches below.
				if (rfccom_channel == -1 && mFirst) {
					rfccom_channel = 21;
				}

				Log.d(TAG, "obtain channel - " + String.valueOf(rfccom_channel));

				String model = android.os.Build.MODEL;

				// Three ways to open the socket: a known channel on SDK below 17, or any model
				// string containing F-10D, uses an insecure socket on that channel. SDK below 10
				// uses a secure service-record socket. All else uses an insecure service-record
				// socket, obtained by reflection.
				if (((rfccom_channel != -1) && (Build.VERSION.SDK_INT < 17))
						|| model.contains("F-10D")) {
					Log.d(TAG, "know channel or sdk >= 17");

					m = mmDevice.getClass().getMethod(
							"createInsecureRfcommSocket",
							new Class[] { int.class });

					mSocket = (BluetoothSocket) m.invoke(mmDevice,
							rfccom_channel);
				} else if (Build.VERSION.SDK_INT < 10) {
					Log.d(TAG, "sdk < 10");

					mSocket = mmDevice
							.createRfcommSocketToServiceRecord(MY_UUID);
				} else {
					Log.d(TAG, "sdk >=  10");

					m = mmDevice
							.getClass()
							.getMethod(
									"createInsecureRfcommSocketToServiceRecord",
									new Class[] { UUID.class });
					mSocket = (BluetoothSocket) m.invoke(mmDevice, MY_UUID);
				}

				// Discovery is cancelled before the blocking connect call, which throws on failure
				// and lands in the catch below.
				mAdapter.cancelDiscovery();
				Log.d(TAG, "socket connecting");
				mSocket.connect();
				Log.d(TAG, "socket connected");

			} catch (Exception e) {
				Log.e(TAG, "connecting error", e);
				// For example, a first failure sets mFirst to false and returns -1. The retry that
				// follows checks the firmware and can return 0.
				if (!mFirst) {
					boolean isDialogShown = checkVersionDevice(mmDevice);
					if (isDialogShown) {
						return 0;
					}

				} else {
					mFirst = false;
				}
				return -1;
			}
			Log.d(TAG, "successful connection");
			// mConnectThread is cleared under the manager lock before the reader is set up, on
			// this same thread.
			mDevice = mmDevice;
			synchronized (BTManager.this) {
				mConnectThread = null;
			}
			onSocketConnected();
			return 1;
		}
	}

	/**
	 * Returns true after posting MSG_BT_CANNOT_CONNECT_NEED_ANOTHER_FIRMWARE. An address flagged
	 * by ParrotFile gets arg1 = 2. A vendor-matched address gets arg1 = 0, but only when its name
	 * has no version suffix or a version below 1.01.
	 */
	private boolean checkVersionDevice(BluetoothDevice mmDevice) {
		boolean result = false;

		String address = mmDevice.getAddress();
		String name = mmDevice.getName();
		// check only Parrot device address

		if (ParrotFile.isMACforAlert(mContext, address)) {
			Log.d("TAG", "  YEEEEE,  it is 1.00.09");
			Message msg = new Message();
			msg.what = Connector.MSG_BT_CANNOT_CONNECT_NEED_ANOTHER_FIRMWARE;
			msg.arg1 = 2;
			mHandler.sendMessage(msg);
			result = true;
		} else if (ParrotUtil.validateParrotVendorID(address)) {
			if (DEBUG)
				Log.d(TAG, "checkVersionZik---yes");
			// The name must end in V or v, then digits, any one character, and one or two digits.
			// For example, "X V1.00" matches.
			Pattern versionPattern = Pattern
					.compile(".*[Vv]{1}[0-9]*[0-9]{1}(.){1}[0-9]{1,2}");
			Matcher versionMatcher = versionPattern.matcher(name);
			if (!versionMatcher.matches()) {
				Log.d(TAG, "--- version 1.00 Dialog");
				Message msg = new Message();
				msg.what = Connector.MSG_BT_CANNOT_CONNECT_NEED_ANOTHER_FIRMWARE;
				mHandler.sendMessageDelayed(msg, 0);
				result = true;
			} else {
				// "Parrot Zik 2.0 V1.00"
				float versionFloat = 0.0F;
				try {
					// The last four characters are parsed. For "X V1.00" that is "1.00", which
					// gives 1.0, below 1.01, so the dialog is sent. A parse failure leaves 0.0,
					// which also sends the dialog.
					String version = name.substring(name.length() - 4);
					versionFloat = Float.parseFloat(version);
				} catch (Exception e) {
				}
				// v1.01 do not show dialog
				if (versionFloat < 1.01F) {
					try {
						if (DEBUG)
							Log.d(TAG, "--- version 1.00 Dialog");
						Message msg = new Message();
						msg.what = Connector.MSG_BT_CANNOT_CONNECT_NEED_ANOTHER_FIRMWARE;
						mHandler.sendMessageDelayed(msg, 0);
						result = true;
					} catch (Exception e) {
						return false;
					}
				}
			}
		} else {
			if (DEBUG)
				Log.d(TAG, "checkVersionZik---no");
		}

		return result;
	}

	public void fixIssuesOnHtcDevices() throws Exception {
		mBluetoothHeadset.connect(mDevice);
	}

	/**
	 * This thread runs during a connection with a remote device. It handles all
	 * incoming and outgoing transmissions.
	 */
	private class ConnectedThread extends Thread {

		/**
		 * Collects the data of a multi-part response across reads, and is reset to null once the
		 * part with getY() equal to getX() arrives.
		 */
		private ByteArrayOutputStream arMessage;

		public ConnectedThread() {

		}

		public void run() {
			byte[] buffer = new byte[4096];
			int bytes;
			String str;
			// Keep listening to the InputStream while this is the link's reader; a link lost while
			// parsing, or cancelled, ends it
			while (mConnectedThread == this) {
				try {
					// Read from the InputStream
					bytes = mInStream.read(buffer);
					str = new String(buffer, 0, bytes, "UTF-8");
					if (DEBUG) {
						Log.d(TAG, "===== | Read from soket | ===== \n" + str
								+ " \n===== | End | =====");
					}
					// if session is opened
					if (isOpeningSession) {
						if (DEBUG)
							Log.d(TAG, "session is opened");
						// The reply to the open session is not parsed. Its arrival alone moves the
						// state to ST_CONNECTED.
						isOpeningSession = false;
						setState(ST_CONNECTED);
					} else {
						pars(buffer, bytes);
					}
				} catch (IOException e) {
					// A reader that disconnect cancelled has been reported there.
					synchronized (BTManager.this) {
						if (mConnectedThread == this)
							connectionLost();
					}
					break;
				}
			}
		}

		private void pars(byte[] response, int bytes) {
			// In firmware mode each read is one acknowledgement frame and skips the normal message
			// parser.
			if (getFimwareUpdatingMode()) {
				try {
					byte[] data = new byte[bytes];
					Log.d(TAG, "response l " + response.length);
					Log.d(TAG, "==bytes " + bytes);
					Log.d(TAG, "==data l = " + data.length);
					System.arraycopy(response, 0, data, 0, data.length);

					for (byte b : data) {
						Log.d(TAG, "==FIRM== byte = " + b);
					}
					byte[] header = new byte[4];
					// Takes the header from bytes 3 to 6, the flag from byte 7, the ack number
					// from bytes 8 and 9, and bytes 10 and 11 from the frame. A read shorter than
					// 12 bytes makes arraycopy throw, which drops the link.
					System.arraycopy(data, 3, header, 0, 4);
					byte flag = data[7];
					byte[] ackNumPr = new byte[2];
					System.arraycopy(data, 8, ackNumPr, 0, 2);
					byte[] chxsm = new byte[2];
					System.arraycopy(data, 10, chxsm, 0, 2);
					int ackNm = -1;
					try {
						// Read as a signed big-endian short, so bytes 0x00 0x05 give 5 and 0xFF
						// 0xFF give -1.
						ByteBuffer bb = ByteBuffer.wrap(ackNumPr);
						bb.order(ByteOrder.BIG_ENDIAN);
						ackNm = bb.getShort();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The ack number goes out as arg1 and the flag as arg2.
					mHandler.obtainMessage(Connector.MSG_BT_FIRMWARE, ackNm, flag).sendToTarget();
				} catch (Exception e) {
					connectionLost();
				}
				return;

			} else {
				procesRF(response, bytes);
			}

		}

		private void procesRF(byte[] response, int bytes) {
			// One read can hold several messages. Parts with null or empty data are skipped.
			ArrayList<InMessage> inMessageList = Protocol.getInMessages(
					response, bytes);

			for (InMessage mes : inMessageList) {
				if (mes.getData() != null && mes.getData().length > 0) {
					checkMesage(mes);
				}
			}
		}

		private void checkMesage(InMessage inMessage) {
			// Data with getY() above 1 is appended until getY() equals getX(), then the whole text
			// is posted as one response. Any other message is posted at once.
			if (inMessage.getY() > 1) {
				if (arMessage == null) {
					arMessage = new ByteArrayOutputStream();
					try {
						arMessage.write(inMessage.getData());
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try {
						arMessage.write(inMessage.getData());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (inMessage.getY() == inMessage.getX()) {
					mHandler.obtainMessage(Connector.MSG_BT_RESPONSE, new String(
							arMessage.toByteArray())).sendToTarget();
					arMessage = null;
				}
			} else {
				mHandler.obtainMessage(Connector.MSG_BT_RESPONSE, new String(
						inMessage.getData())).sendToTarget();
			}
		}

		/**
		 * Write to the connected OutStream.
		 * 
		 * @param buffer
		 *            The bytes to write
		 */
		public void write(byte[] buffer) {
			try {

				String str = new String(buffer, "UTF-8");
				Log.d(TAG, "===== | Wrote to soket | ===== \n" + str
						+ " \n===== | End | =====");
				mOutStream.write(buffer);

			} catch (IOException e) {
				Log.e(TAG, "Exception during write" + e.getMessage());
			}
		}

		/**
		 * Closes the socket first, which makes the reader's blocked read throw. If any close
		 * throws, the fields keep their references.
		 */
		public synchronized void cancel() {
			try {
				mSocket.close();
				mInStream.close();
				mOutStream.close();
				mInStream = null;
				mOutStream = null;
				mSocket = null;
			} catch (IOException e) {
				Log.e(TAG, "Closing of mSocket failed", e);
			}
		}
	}
}
