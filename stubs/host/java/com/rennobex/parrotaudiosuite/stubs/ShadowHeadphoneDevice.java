/*
 * Stands in for the headphone's Bluetooth device on the app's side: Robolectric's device shadow,
 * plus the insecure RFCOMM socket that BTManager asks for by reflection, which it hands to the
 * headphone (ZikHeadphone). Register it with @Config(shadows = ShadowHeadphoneDevice.class).
 */
package com.rennobex.parrotaudiosuite.stubs;

import java.io.IOException;
import java.util.UUID;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A Bluetooth device whose RFCOMM socket leads to the headphone, if it is one.
 */
@Implements(BluetoothDevice.class)
public class ShadowHeadphoneDevice extends ShadowBluetoothDevice {

	@RealObject
	private BluetoothDevice device;

	/** The headphone behind this device, or null. */
	ZikHeadphone headphone;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		// This stub fails here, when the socket is created, if no headphone is set; Android
		// creates the socket anyway and fails only in connect, where it looks up the UUID's
		// service record.
		if (headphone == null) {
			throw new IOException("no RFCOMM service " + uuid);
		}
		BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
				ClassParameter.from(BluetoothDevice.class, device));
		headphone.attach(socket);
		return socket;
	}
}
