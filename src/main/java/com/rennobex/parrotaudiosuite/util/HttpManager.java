/*
 * Fetches HTTP resources with GET and reports whether a network is usable. getData and getLength
 * each call connect, which opens a fresh connection and stores it in one static field. Both
 * methods are synchronized on the class, so one caller cannot replace the connection while another
 * is reading it. Failures are only logged, and show up as a null stream or -1.
 */
package com.rennobex.parrotaudiosuite.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {

	private static HttpURLConnection connection;

	private static final String TAG = HttpManager.class.getSimpleName();
	private static final boolean DEBUG = true;

	/**
	 * Connect timeout in milliseconds (15,000), applied only to opening the connection.
	 */
	private static int TIME_OUT = 15 * 1000;

	public HttpManager() {
	}

	public synchronized static InputStream getData(String sUrl) {

		InputStream in = null;
		try {
			connect(sUrl);// Open connection and getting InputStream of response
			in = new BufferedInputStream(connection.getInputStream());

		} catch (Exception e) {
			Log.e(TAG, "Exception " + e.getMessage());
		}
		return in;
	}

	/**
	 * Returns -1 when the request fails, and also when the response declares no content length.
	 */
	public synchronized static int getLength(String sUrl) {
		int len = -1;
		try {
			connect(sUrl);
			len = connection.getContentLength();

		} catch (Exception e) {
			Log.e(TAG, "Exception " + e.getMessage());
		}
		return len;
	}

	private static void connect(String sUrl) throws Exception {

		URL url = new URL(sUrl);
		connection = (HttpURLConnection) url.openConnection();

		connection.setRequestMethod("GET");
		connection.setDoOutput(false);
		connection.setConnectTimeout(TIME_OUT);

		connection.connect();
	}

	public static boolean isInternet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network must exist, be available and be connected; with no active network the
		// result is false.
		return ((connectivityManager.getActiveNetworkInfo() != null)
				&& (connectivityManager.getActiveNetworkInfo().isAvailable()) && (connectivityManager
				.getActiveNetworkInfo().isConnected()));
	}
}
