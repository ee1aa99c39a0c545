/*
 * Forwards headset commands and queries to a remote service through a bound Binder proxy. The
 * constructor starts an asynchronous bind, and the connection callbacks set or clear mService. A
 * call reaches the proxy only when it is attached, the adapter is on and, where a device is given,
 * its address is valid; otherwise it returns false, an empty list or state 0.
 */
package com.rennobex.parrotaudiosuite.bluetooth;

import android.bluetooth.BluetoothAdapter;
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
 * Bluetooth headset helper class implementation for new API Android.
 */
/* package */final class BluetoothHeadsetNewApi extends BluetoothHeadset {

	/**
	 * Every public call reads this without locking, and it stays null until onServiceConnected
	 * runs.
	 */
	private IBluetoothHeadsetNewApi mService;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IBluetoothHeadsetNewApi.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Runs if the service process dies; the binding stays registered, so the proxy can be
			// reattached later.
			mService = null;
		}
	};

	public BluetoothHeadsetNewApi(Context context) {
		super(context);
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// Flags 0 means the bind does not create the service, and a true result only means the
		// bind was accepted.
		if (!context.bindService(intent, mConnection, 0)) {
			Log.e("BluetoothHeadset", "Could not bind to Bluetooth Headset Service");
		}

	}

	@Override
	public synchronized void close() {
		// Nulling mConnection makes a second close do nothing instead of unbinding twice.
		if (mConnection != null) {
			mContext.unbindService(mConnection);
			mConnection = null;
		}

	}

	@Override
	public boolean connect(BluetoothDevice device) {
		boolean connect = false;
		// A failed check or a RemoteException leaves the result false; only a missing proxy is
		// logged.
		if (mService != null && isEnabled() && isValidDevice(device)) {
			try {
				connect = mService.connect(device);
			} catch (RemoteException e) {
				Log.e("BluetoothHeadset", Log.getStackTraceString(new Throwable()));
			}
		} else {
			if (mService == null) {
				Log.w("BluetoothHeadset", "Proxy not attached to service");
			}
		}
		return connect;
	}

	@Override
	public boolean disconnect(BluetoothDevice device) {
		boolean disconnect = false;
		if (mService != null && isEnabled() && isValidDevice(device)) {
			try {
				disconnect = mService.disconnect(device);
			} catch (RemoteException e) {
				Log.e("BluetoothHeadset", Log.getStackTraceString(new Throwable()));
			}
		} else {
			if (mService == null) {
				Log.w("BluetoothHeadset", "Proxy not attached to service");
			}
		}
		return disconnect;
	}

	@Override
	public List<BluetoothDevice> getConnectedDevices() {
		List<BluetoothDevice> deviceList;
		// Every failure path returns a new empty list, never null.
		if (mService != null && isEnabled()) {
			try {
				deviceList = mService.getConnectedDevices();
			} catch (RemoteException e) {
				Log.e("BluetoothHeadset", Log.getStackTraceString(new Throwable()));
				deviceList = new ArrayList<BluetoothDevice>();
			}
		} else {
			if (mService == null) {
				Log.w("BluetoothHeadset", "Proxy not attached to service");
			}

			deviceList = new ArrayList<BluetoothDevice>();
		}

		return deviceList;
	}

	@Override
	public boolean isConnected(BluetoothDevice device) {
		// Any failure yields 0, which never equals STATE_CONNECTED, so errors read as not
		// connected.
		return getConnectionState(device) == BluetoothAdapter.STATE_CONNECTED;
	}

	private int getConnectionState(BluetoothDevice device) {
		int state = 0;
		if (mService != null && isEnabled() && isValidDevice(device)) {
			try {
				state = mService.getConnectionState(device);
			} catch (RemoteException e) {
				Log.e("BluetoothHeadset", Log.getStackTraceString(new Throwable()));
			}
		}

		return state;
	}

	private boolean isEnabled() {
		return (mAdapter.getState() == BluetoothAdapter.STATE_ON);
	}

	private boolean isValidDevice(BluetoothDevice device) {
		// checkBluetoothAddress accepts only the upper-case colon form, such as 00:11:22:AA:BB:CC.
		return device != null && BluetoothAdapter.checkBluetoothAddress(device.getAddress());
	}

}
