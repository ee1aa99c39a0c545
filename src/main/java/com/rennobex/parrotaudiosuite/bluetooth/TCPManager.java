/*
 * Finds a device on the Wi-Fi network and exchanges HTTP GET requests with it. connect starts a
 * DiscaveryThread, which holds a multicast lock, probes a known address, then lists mDNS HTTP
 * services and probes each candidate by asking for its product name. The first answer stores the
 * address and name and sets the state to connected. After that, each send starts a TCPSender
 * thread that requests a URL built from the shared mDeviceIP and posts the reply text to the
 * handler. A failed request calls connectionLost, which reconnects, and every state change is
 * announced through handler messages.
 */
package com.rennobex.parrotaudiosuite.bluetooth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;

import com.rennobex.parrotaudiosuite.xmlparser.ZikMuXmlParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class TCPManager {

	/**
	 * Every change to these states goes through setState, so the handler hears of each one.
	 */
	protected static final int ST_NOT_CONNECTED = 0;
	protected static final int ST_CONNECTING = 1;
	protected static final int ST_CONNECTED = 2;

	/**
	 * Connect timeouts in milliseconds: 10 s for ordinary requests and 40 s for "/api/notify".
	 */
	private static final int TIME_OUT_GET = 10000;
	private static final int TIME_OUT_NOTIFY = 40000;
	private static final String TAG = "TCPManager";
	/**
	 * A listed service counts only if it is on port 80 and its name contains the prefix below.
	 */
	private static final String SERVICE_TYPE = "_http._tcp.local.";
	private static final String PREFIX_SERVICE_NAME = "Web configuration on ";
	private static final int SERVICE_PORT = 80;

	private static final boolean DEBUG = false;

	private DiscaveryThread mDiscaveryThread;

	private WifiManager.MulticastLock mMulticast;
	private Handler mHandler;
	private Context mContext;

	private String mDeviceName;
	/**
	 * Host part of every request URL: written by checkConnect while probing, read by TCPSender
	 * threads, and cleared by disconnect.
	 */
	private String mDeviceIP;

	public TCPManager(Handler handler, Context context) {
		mHandler = handler;
		mContext = context;
	}

	private int mState = ST_NOT_CONNECTED;
	private WifiManager wifi;

	/** Return the current connection state. */
	public int getState() {
		return mState;
	}

	/**
	 * The message carries no payload, so receivers must call getState to read the new value.
	 */
	private void setState(int state) {
		mState = state;
		mHandler.obtainMessage(Connector.MSG_TCP_STATE_CHANGED).sendToTarget();
	}

	public boolean isConnected() {
		return mState == ST_CONNECTED;
	}

	public void connect() {
		connect(null, null);
	}

	public void connect(String deviceName) {
		connect(deviceName, null);
	}

	/**
	 * Acts only when Wi-Fi is connected and the state is not connecting. When already connected,
	 * the same name returns at once and another name disconnects first.
	 */
	public void connect(String deviceName, String deviceIp) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (info.isConnected() && mState != ST_CONNECTING) {
			if (mState == ST_CONNECTED) {
				if (!mDeviceName.equals(deviceName)) {
					disconnect();
				} else {
					return;
				}
			}
			if (mDiscaveryThread != null) {
				mDiscaveryThread.cancel();
				mDiscaveryThread = null;
			}
			// Passes the given address, else the last known one, so discovery probes it before
			// listing services. After disconnect() the last known one is null, so switching devices
			// without an address always goes through mDNS.
			mDiscaveryThread = new DiscaveryThread(deviceName, deviceIp != null ? deviceIp : mDeviceIP);
			mDiscaveryThread.start();
		}
	}
	/**
	 * Release failures are ignored, which covers a lock that was never created; clearing name and
	 * address makes the next connect without an address go through mDNS.
	 */
	public void disconnect() {
		if (mDiscaveryThread != null) {
			mDiscaveryThread.cancel();
			mDiscaveryThread = null;
		}
		try {
			mMulticast.release();
		} catch (Exception e) {
		}

		setState(ST_NOT_CONNECTED);
		mDeviceName = null;
		mDeviceIP = null;
	}
	public void connectingFaild() {
		setState(ST_NOT_CONNECTED);
		mHandler.obtainMessage(Connector.MSG_TCP_CONNECTING_FAIL)
				.sendToTarget();
	}

	/**
	 * The state check makes only the first failure of a drop send the lost message. mDeviceIP
	 * still holds the last address, so the new discovery probes it first.
	 */
	public void connectionLost() {
		if (mState != ST_NOT_CONNECTED) {
			setState(ST_NOT_CONNECTED);
			mHandler.obtainMessage(Connector.MSG_TCP_CONNECTION_LOST)
					.sendToTarget();
			connect(mDeviceName);
		}
	}

	private void onConnected() {
		if (mDiscaveryThread != null) {
			mDiscaveryThread.cancel();
			mDiscaveryThread = null;
		}
		setState(ST_CONNECTED);
	}

	public synchronized void send(String api) {
		send(api, null);
	}

	/**
	 * Requests are dropped silently unless connected. For example, api "/api/x" with message "a=1"
	 * requests "/api/x?a=1".
	 */
	public synchronized void send(String api, String message) {
		if (mState == ST_CONNECTED) {
			StringBuilder dataBuilder = new StringBuilder();
			dataBuilder.append(api);
			if (message != null) {
				dataBuilder.append("?");
				dataBuilder.append(message);
			}
			String mes = dataBuilder.toString();
			// notify requests are long-polled, so they get a longer timeout
			if (api.equals("/api/notify")) {
				TCPSender mTcpSender = new TCPSender(mes, TIME_OUT_NOTIFY);
				mTcpSender.start();
			} else {
				TCPSender mTcpSender = new TCPSender(mes, TIME_OUT_GET);
				mTcpSender.start();
			}
		}
	}

	private synchronized InputStream makeRequest(String message) {
		return makeRequest(message, TIME_OUT_GET);
	}

	private InputStream makeRequest(String message, int timeOut) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://");
		urlBuilder.append(mDeviceIP);
		urlBuilder.append(message);
		InputStream in = null;
		try {
			URL u = new URL(urlBuilder.toString());
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setDoOutput(false);
			c.setConnectTimeout(timeOut);
			c.connect();
			in = new BufferedInputStream(c.getInputStream());
		} catch (MalformedURLException e) {
			Log.e(TAG, "", e);
		} catch (IOException e) {
			Log.e(TAG, "", e);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return in;
	}

	/**
	 * Line breaks are dropped, and if reading fails the text read so far is returned.
	 */
	private String convertStreamToString(InputStream is) {
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String line;
		try {
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}

		return total.toString();
	}
	

	private class DiscaveryThread extends Thread  {

		/**
		 * Checked only at the top of each loop pass, so a cancel takes effect once the current
		 * listing or sleep ends, after up to 60 s.
		 */
		private boolean isInterrupted = false;
		private String targetDeviceName;
		private String targetDeviceIp;
		
		public DiscaveryThread(String deviceName, String deviceIp) {
			this.targetDeviceName = deviceName;
			this.targetDeviceIp = deviceIp;
			
		}

		@Override
		public void run() {
			wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			mMulticast = wifi.createMulticastLock("rennobex");
			// The lock is acquired on each run and released when the loop sees the cancel flag, or
			// by disconnect.
			mMulticast.setReferenceCounted(true);
			mMulticast.acquire();

			// If this address answers, onConnected cancels this thread, and later checkConnect
			// calls return true without a request.
			if (targetDeviceIp != null) {
				checkConnect(targetDeviceIp);
			}
			
			// The integer address is formatted as dotted text and parsed back, so JmDNS binds to
			// the Wi-Fi interface; if that fails the thread ends without a failure message.
			String ips = Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
			InetAddress _bindingAddress;
			try {
				_bindingAddress = InetAddress.getByName(ips);
			} catch (UnknownHostException e1) {
				return;
			}			
			
			while(true) {
				if (isInterrupted) {
					if(mMulticast != null) {
					try {
						mMulticast.release();
					} catch (Exception e) {
					}
					}
					return;
				}
				JmDNS  jmdns;
				try {
					// A new JmDNS instance is made on each pass and closed at its end; if creation
					// fails, a connecting failure is reported and discovery stops.
					jmdns = JmDNS.create(_bindingAddress);
				} catch (IOException e) {
					connectingFaild();
					return;
				}
				// Blocks for up to 7000 ms while services are collected.
				ServiceInfo[] infos = jmdns.list(SERVICE_TYPE, 7000);

				ArrayList<ServiceInfo> chackedServices = new ArrayList<ServiceInfo>();
				
				for (ServiceInfo serviceInfo : infos) {
					if(isValidServece(serviceInfo)) {
						chackedServices.add(serviceInfo);
					}
				}
				// With one match, its addresses are tried in order until one answers. With
				// several, those whose server is targetDeviceName + ".local." go first (for
				// "MyDevice", "MyDevice.local."), then every match if still not connected.
				if (chackedServices.size()>0) {
					if (chackedServices.size()==1) {
						for (String ip : chackedServices.get(0).getHostAddresses()) {
							if (checkConnect(ip)) {
								break;
							}
						}
					} else {
						// prefer the service announced by the requested device
						if (targetDeviceName != null) {
							for (ServiceInfo serviceInfo : chackedServices) {
								if (serviceInfo.getServer().equals(targetDeviceName+".local.")) {
									for (String  ip : serviceInfo.getHostAddresses()) {
										if (checkConnect(ip)) {
											break;
										}
									}
								}
							}
						} 
						if (!isConnected()) {
							for (ServiceInfo serviceInfo : chackedServices) {
								for (String  ip : serviceInfo.getHostAddresses()) {
									if (checkConnect(ip)) {
										break;
									}
								}
							}
						}
					}
					// On success the flag is set, so the next pass releases the lock and returns;
					// otherwise failure is reported and the search retries after 5 s.
					if(isConnected()) {
						isInterrupted = true;
					} else {
						connectingFaild();
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {}
					}
				} else {
					// With no match, a listener is added on this instance, so a service that
					// appears during the 60 s wait is still probed before the instance is closed.
					connectingFaild();
					jmdns.addServiceListener(SERVICE_TYPE, jdmnsListener);
					try {
						Thread.sleep(60000);
					} catch (InterruptedException e) {}
				}
				try {
					jmdns.close();
				} catch (IOException e) {
				}
			}
		}
		
		private boolean isValidServece(ServiceInfo serviceInfo) {
			// For example, "Web configuration on X" at port 80 qualifies, and the same name at
			// port 8080 does not.
			return serviceInfo.getPort() == SERVICE_PORT && serviceInfo.getName().contains(PREFIX_SERVICE_NAME);
		}

		public void cancel() {
			isInterrupted = true;
		}
		
		/** Returns true if already connected or the device at ip answered with its product name. */
		private boolean checkConnect(String ip) {
			if(!isConnected()) {
				mDeviceIP = ip;
				InputStream in = makeRequest("/api/config/product_name/get");
				if (in == null) {
					return false;
				}
				ZikMuXmlParser xmlParser = new ZikMuXmlParser();
				String productName = xmlParser
						.loadProductName(convertStreamToString(in));
				if (productName != null) {
					mDeviceIP = ip; 
					mDeviceName = productName;
					onConnected();
					return true;
				}
				return false;
			}
			return true;
		}
		
		ServiceListener jdmnsListener = new ServiceListener() {
			@Override
			public void serviceRemoved(ServiceEvent event) {
			}
			@Override
			public void serviceAdded(ServiceEvent event) {
				// Runs on a JmDNS thread and probes only while not connected.
				if (!isConnected()) {
					if (isValidServece(event.getInfo())) {
						for (String ip : event.getInfo().getHostAddresses()) {
							if (checkConnect(ip)) {
								break;
							}
						}
					}
				}
			}
			
			@Override
			public void serviceResolved(ServiceEvent event) {
			}
		};
	};

	/**
	 * One thread per send, so replies can reach the handler in a different order than the requests
	 * were sent.
	 */
	private class TCPSender extends Thread  {
		
		private String message = null;
		private int timeout;
		private HttpURLConnection c;
		
		public TCPSender(String message, int timeout) {
			this.message = message;
			this.timeout = timeout;
		}
		
		@Override
		public void run() {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append("http://");
			urlBuilder.append(mDeviceIP);
			urlBuilder.append(message);
			InputStream in = null;
			try {
				URL u = new URL(urlBuilder.toString());
				c = (HttpURLConnection) u.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.setConnectTimeout(timeout);
				c.connect();
				in = new BufferedInputStream(c.getInputStream());
			} catch (MalformedURLException e) {
				Log.e(TAG, "MalformedURLExceptio " + urlBuilder.toString() , e);
			} catch (IOException e) {
				Log.e(TAG, "IOException " + urlBuilder.toString(), e);
			} catch (Exception e) {
				Log.e(TAG, "Exception " + urlBuilder.toString(), e);
			}
			// A missing stream, from any connect or read failure, counts as a lost connection and
			// starts a reconnect; otherwise the whole body is posted as the MSG_TCP_RESPONSE
			// object.
			if (in == null) {
				connectionLost();
			} else {
				String mes = convertStreamToString(in);
				mHandler.obtainMessage(Connector.MSG_TCP_RESPONSE, mes)
						.sendToTarget();
			}
			// Close failures are ignored, including the case where no stream was opened.
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}
}
