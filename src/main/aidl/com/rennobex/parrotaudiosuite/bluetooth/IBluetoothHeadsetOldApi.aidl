package com.rennobex.parrotaudiosuite.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Headset service interface of the platform before API 11, reached by BluetoothHeadsetOldApi.
 */
interface IBluetoothHeadsetOldApi {
	boolean connectHeadset(in BluetoothDevice device);
	void disconnectHeadset();
	BluetoothDevice getCurrentHeadset();
}
