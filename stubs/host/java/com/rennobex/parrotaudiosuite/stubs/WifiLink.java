/*
 * Stand-in for the phone's radios in Robolectric, as the speaker needs them: Bluetooth is off, so the
 * app falls back from RFCOMM to TCP at once, and the phone is on a connected Wi-Fi network with the
 * address 127.0.0.1, where TCPManager binds its mDNS search and finds the speaker stand-in. It can
 * also leave that network, as Android tells it: the network state broadcast.
 */
package com.rennobex.parrotaudiosuite.stubs;

import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.UnknownHostException;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Sets the shadows; call it before the app starts.
 */
public final class WifiLink {

	private WifiLink() {
	}

	/** Bluetooth off, Wi-Fi connected at 127.0.0.1. */
	public static void connect() throws UnknownHostException {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** Wi-Fi lost: the network is disconnected and the app is told so. */
	public static void disconnect() {
		Context app = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Only this broadcast is sent, and the active network info set by connect stays connected;
		// Android also sends CONNECTIVITY_ACTION and stops reporting the lost Wi-Fi as the active,
		// connected network.
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
	}
}
