package com.rennobex.parrotaudiosuite.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Headset service interface of the platform from API 11 on, reached by BluetoothHeadsetNewApi.
 */
interface IBluetoothHeadsetNewApi {
	boolean connect(in BluetoothDevice device);
	boolean disconnect(in BluetoothDevice device);
	List<BluetoothDevice> getConnectedDevices();
	int getConnectionState(in BluetoothDevice device);
}
