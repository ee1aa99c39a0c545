/*
 * Talks to an older headset service that exposes a single current headset, using the same
 * asynchronous bind and mService proxy pattern. connect first drops whatever headset is active,
 * and disconnect ignores its argument. getConnectedDevices and isConnected are both derived from
 * getCurrentHeadset.
 */
package com.rennobex.parrotaudiosuite.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth headset helper class implementation for old API Android.
 */
/* package */final class BluetoothHeadsetOldApi extends BluetoothHeadset {

	private IBluetoothHeadsetOldApi mService;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IBluetoothHeadsetOldApi.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	public BluetoothHeadsetOldApi(Context context) {
		super(context);
		// The intent carries only an action, and flags 0 do not start the service, so mService
		// stays null until onServiceConnected runs.
		if (!context.bindService(new Intent("android.bluetooth.IBluetoothHeadset"), mConnection, 0)) {
			Log.e("BluetoothHeadset", "Could not bind to Bluetooth Headset Service");
		}

	}

	@Override
	public synchronized void close() {
		if (mConnection != null) {
			mContext.unbindService(mConnection);
			mConnection = null;
		}

	}

	@Override
	public boolean connect(BluetoothDevice device) {
		// Drop the current headset before connecting a new one
		disconnect(device);

		// The result of the earlier disconnect is ignored, so connect is still attempted if
		// dropping the old headset failed.
		if (mService != null) {
			try {
				return mService.connectHeadset(device);
			} catch (RemoteException e) {
				Log.e("BluetoothHeadset", e.toString());
			}
		}
		return false;
	}

	@Override
	public boolean disconnect(BluetoothDevice device) {
		if (mService != null) {
			try {
				// Ends whichever headset is current, not necessarily the one passed in; true only
				// means the call returned, and any exception gives false without logging.
				mService.disconnectHeadset();
				return true;
			} catch (Exception e) {
			}
		} else {
			Log.w("BluetoothHeadset", "Proxy not attached to service");
		}
		return false;
	}


	@Override
	public List<BluetoothDevice> getConnectedDevices() {
		List<BluetoothDevice> mList = new ArrayList<BluetoothDevice>();

		if (mService != null) {
			try {
				BluetoothDevice mBluetoothDevice = getCurrentHeadset();
				// A null current headset leaves the list empty, so the result holds zero or one
				// device.
				if (mBluetoothDevice != null) {
					mList.add(mBluetoothDevice);
				}

			} catch (Exception e) {
				Log.e("BluetoothHeadset", Log.getStackTraceString(new Throwable()));
			}

		} else {
			Log.w("BluetoothHeadset", "Proxy not attached to service");
		}

		return mList;
	}

	private BluetoothDevice getCurrentHeadset() {
		if (mService != null) {
			try {
				return mService.getCurrentHeadset();
			} catch (Exception e) {
				Log.e("BluetoothHeadset", e.toString());
			}
		} else {
			Log.w("BluetoothHeadset", "Proxy not attached to service");
		}
		return null;
	}

	@Override
	public boolean isConnected(BluetoothDevice device) {
		BluetoothDevice mDevice = getCurrentHeadset();
		if (mDevice != null) {
			// Matches by address string, so another BluetoothDevice object for the same headset
			// still counts; device must not be null whenever a headset is current.
			return mDevice.getAddress().equals(device.getAddress());
		}

		return false;
	}

}
