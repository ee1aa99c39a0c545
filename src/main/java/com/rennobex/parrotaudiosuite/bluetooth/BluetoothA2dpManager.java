/*
 * Gives BTManager one A2DP view across platform versions: the list of connected audio devices, and
 * whether a given device is connected. On SDK below 11 it reaches the hidden A2DP service through
 * reflection, taking the binder from android.os.ServiceManager and turning it into an
 * IBluetoothA2dp proxy. From SDK 11 on it delegates to BluetoothA2dpNewestApi, whose profile proxy
 * arrives asynchronously. Failures are logged and turn into null lists or a disconnected state
 * instead of exceptions.
 */
package com.rennobex.parrotaudiosuite.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public final class BluetoothA2dpManager {
	private static final boolean DEBUG = true;
	private static final String TAG = "BluetoothA2dpManager";
	/**
	 * Holds the reflected IBluetoothA2dp proxy, and is set only on SDK below 11.
	 */
	private Object mService;
	public static final String ACTION_CONNECTION_STATE_CHANGED_OLD = "android.bluetooth.a2dp.action.SINK_STATE_CHANGED";
	public static final String ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";
	public static final String EXTRA_SINK_STATE_OLD = "android.bluetooth.a2dp.extra.SINK_STATE";
	public static final String EXTRA_SINK_STATE = "android.bluetooth.profile.extra.STATE";

	/** Previous state */
	public static final String EXTRA_PREVIOUS_SINK_STATE_OLD = "android.bluetooth.a2dp.extra.PREVIOUS_SINK_STATE";
	public static final String EXTRA_PREVIOUS_SINK_STATE = "android.bluetooth.profile.extra.PREVIOUS_STATE";
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_DISCONNECTING = 3;
	public static final int STATE_PLAYING = 4;
	private final String ANDROID_SEVICE_MANAGER = "android.os.ServiceManager";
	private final String ANDROID_SEVICE_MANAGER_METHOD = "getService";
	private final String BLUETOOTH_A2DP_SERVICE = "bluetooth_a2dp";
	private BluetoothA2dpNewestApi mA2dpNewestApi;

	protected Context mContext;

	public BluetoothA2dpManager(Context context, BluetoothAdapter adapter) {
		// Any exception here is only logged, which leaves mService or mA2dpNewestApi null. Later
		// calls then fail inside their own try blocks, or throw where no try block covers them.
		try {
			this.mContext = context;
			if (Build.VERSION.SDK_INT < 11) {
				final Class<?> androidServiceManagerClass = Class
						.forName(ANDROID_SEVICE_MANAGER);
				final Method androidServiceManagerMethod = androidServiceManagerClass
						.getDeclaredMethod(ANDROID_SEVICE_MANAGER_METHOD,
								String.class);
				final IBinder binder = (IBinder) androidServiceManagerMethod
						.invoke(null, BLUETOOTH_A2DP_SERVICE);
				
				final Class<?> a2dpIntefaceClass = Class.forName("android.bluetooth.IBluetoothA2dp");
				// Takes the first nested class of the interface and calls its static asInterface
				// on the binder to get a callable proxy.
				final Class<?> a2dpIntefaceProxyClass = a2dpIntefaceClass.getDeclaredClasses()[0];
				final Method asInterfaceMethod = a2dpIntefaceProxyClass.getDeclaredMethod("asInterface", IBinder.class);
				asInterfaceMethod.setAccessible(true);
				mService = asInterfaceMethod.invoke(null, binder);
			} else {
				mA2dpNewestApi = new BluetoothA2dpNewestApi(context, adapter);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error creating BluetoothA2dpManager " + e.getMessage());
		}
	}

	public void close() {
		// On older SDKs nothing is closed, because no profile proxy was opened.
		if (Build.VERSION.SDK_INT >= 11) {
			mA2dpNewestApi.close();
		}
	}

	/** check is connected */

	public boolean isConnected(BluetoothDevice device) {
		if (Build.VERSION.SDK_INT < 11) {
			int state = getSinkState(device);
			// Both STATE_CONNECTED (2) and STATE_PLAYING (4) count as connected, so a device that
			// is streaming audio still reports true.
			if (state == BluetoothA2dpManager.STATE_CONNECTED
					|| state == BluetoothA2dpManager.STATE_PLAYING) {
				return true;
			} else {
				return false;
			}
		} else {
			return mA2dpNewestApi.isConnected(device);
		}
	}

	/**
	 * 
	 * Sink state
	 * 
	 * 
	 * 
	 * @param device
	 * 
	 *            Bluetooth device
	 */

	private int getSinkState(BluetoothDevice device) {

		// Defaults to STATE_DISCONNECTED, so a reflection failure, or SDK 11 and above, yields 0.
		int state = BluetoothA2dpManager.STATE_DISCONNECTED;
		try {
			if (Build.VERSION.SDK_INT < 11) {
				state = (Integer) Class.forName("android.bluetooth.IBluetoothA2dp").getMethod("getConnectionState", BluetoothDevice.class).invoke(mService, device);
			}
		} catch (Exception e) {
			Log.e("BluetoothA2dpManager", "error get sink state", e);
		}
		return state;
	}

	public List<BluetoothDevice> getConnectedDevices() {
		List<BluetoothDevice> result = null;
		try {
			if (Build.VERSION.SDK_INT < 11) {
				// The returned array is wrapped in a fixed-size list.
				result = Arrays.asList((BluetoothDevice[]) Class.forName("android.bluetooth.IBluetoothA2dp").getMethod("getConnectedSinks").invoke(mService));
			} else {
				return mA2dpNewestApi.getConnectedDevices();
			}
			return result;
		} catch (Exception e) {
			Log.e("BluetoothA2dpManager", "error get connected devices", e);
		}
		// Null here means A2DP could not be reached, and BTManager's search treats that as a
		// failed connection.
		return result;
	}

}
