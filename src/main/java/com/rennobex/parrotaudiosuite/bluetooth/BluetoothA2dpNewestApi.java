package com.rennobex.parrotaudiosuite.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.List;

/**
 * The A2DP proxy arrives asynchronously after getProfileProxy, so mBluetoothA2dp is null until
 * onServiceConnected and again after onServiceDisconnected.
 */
@TargetApi(11)
final class BluetoothA2dpNewestApi {
	private static final boolean DEBUG = true;
	private static final String TAG = "BluetoothA2dpNewestApi";
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothA2dp mBluetoothA2dp;

	public BluetoothA2dpNewestApi(Context context, BluetoothAdapter adapter) {
		this.mBluetoothAdapter = adapter;
		mBluetoothAdapter.getProfileProxy(context, mA2dpServiceListener,
				BluetoothProfile.A2DP);
	}

	public void close() {
		// Closes nothing if the proxy was never delivered.
		if (mBluetoothA2dp != null)
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP,
					mBluetoothA2dp);
	}

	// A2DP profile proxy listener
	private final BluetoothProfile.ServiceListener mA2dpServiceListener = new BluetoothProfile.ServiceListener() {

		@Override
		public void onServiceConnected(int profile,
				android.bluetooth.BluetoothProfile proxy) {
			if (profile == android.bluetooth.BluetoothProfile.A2DP) {
				mBluetoothA2dp = (BluetoothA2dp) proxy;
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
			if (profile == android.bluetooth.BluetoothProfile.A2DP) {
				mBluetoothA2dp = null;
			}
		}

	};

	public List<BluetoothDevice> getConnectedDevices() {
		// Uses the proxy without a null check, so callers must wait for the service connection.
		return mBluetoothA2dp.getConnectedDevices();
	}

	public boolean isConnected(BluetoothDevice mDevice) {
		return mBluetoothA2dp.getConnectionState(mDevice) == BluetoothProfile.STATE_CONNECTED;
	}
}
