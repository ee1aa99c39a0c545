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
 * onServiceConnected and again after onServiceDisconnected; meanwhile getConnectedDevices gives
 * null and isConnected false.
 */
@TargetApi(11)
final class BluetoothA2dpNewestApi {
	private static final boolean DEBUG = true;
	private static final String TAG = "BluetoothA2dpNewestApi";
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothA2dp mBluetoothA2dp;
	private boolean mClosed = false;

	public BluetoothA2dpNewestApi(Context context, BluetoothAdapter adapter) {
		this.mBluetoothAdapter = adapter;
		mBluetoothAdapter.getProfileProxy(context, mA2dpServiceListener,
				BluetoothProfile.A2DP);
	}

	public void close() {
		// A proxy not yet delivered is closed when it arrives.
		mClosed = true;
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
				if (mClosed)
					mBluetoothAdapter.closeProfileProxy(profile, proxy);
				else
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
		// Null while the proxy is missing, as BluetoothA2dpManager returns when A2DP is out of reach.
		if (mBluetoothA2dp == null)
			return null;
		return mBluetoothA2dp.getConnectedDevices();
	}

	public boolean isConnected(BluetoothDevice mDevice) {
		return mBluetoothA2dp != null
				&& mBluetoothA2dp.getConnectionState(mDevice) == BluetoothProfile.STATE_CONNECTED;
	}
}
