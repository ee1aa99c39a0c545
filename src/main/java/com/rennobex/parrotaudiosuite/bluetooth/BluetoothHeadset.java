package com.rennobex.parrotaudiosuite.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.List;

/**
 * BTManager picks a subclass by API level, below 11 or from 11 on.
 */
public abstract class BluetoothHeadset {

	/**
	 * The headset is not connected.
	 */	
	public static final int CONNECTION_STATUS_DISCONNECTED = 0;

	/**
	 * The headset is connected.
	 */
	public static final int CONNECTION_STATUS_CONNECTED = 2;
	
	protected final String TAG = "BluetoothHeadset";
	protected final Context mContext;
	protected BluetoothAdapter mAdapter;

	protected BluetoothHeadset(Context context) {
		mContext = context;
		// Null on hardware without Bluetooth.
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public abstract boolean connect(BluetoothDevice device);
	
	public abstract boolean disconnect(BluetoothDevice device);
	
	public abstract boolean isConnected(BluetoothDevice device);
	
	public abstract List<BluetoothDevice> getConnectedDevices();
	
	public abstract void close();

	
	public interface ServiceListener {

		/**
		 * Called to notify the client when this proxy object has been
		 * connected to the BluetoothHeadset service.
		 */
		void onServiceConnected();
			
		/**
		 * Called to notify the client that this proxy object has been
		 * disconnected from the BluetoothHeadset service.
		 */
		void onServiceDisconnected();
	}

}
