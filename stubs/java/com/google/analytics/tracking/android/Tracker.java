/*
 * Stand-in for the Google Analytics v2 tracker (com.google.analytics.tracking.android), which no
 * package registry serves. It declares only the members the app calls and only logs what it is
 * sent (android.util.Log); nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Tracker that logs the hits it is sent.
 */
public class Tracker {
	/** The Constant TAG. */
	private static final String TAG = "GATracker";

	/** The log prefix naming the tracking id, empty for the shared tracker. */
	private final String mPrefix;

	/**
	 * Instantiates a new tracker.
	 * 
	 * @param trackingId
	 *            the tracking id, may be null
	 */
	Tracker(String trackingId) {
		mPrefix = trackingId == null ? "" : "[" + trackingId + "] ";
	}

	/**
	 * Logs a view hit.
	 * 
	 * @param appScreen
	 *            the name of the screen
	 */
	public void sendView(String appScreen) {
		// Unlike the library's Tracker, which queues each hit for dispatch, every send method here
		// only writes one debug log line, and a null argument just appears as the text "null".
		Log.d(TAG, mPrefix + "view: " + appScreen);
	}

	/**
	 * Logs an event hit.
	 * 
	 * @param category
	 *            the category
	 * @param action
	 *            the action, may be null
	 * @param label
	 *            the label, may be null
	 * @param value
	 *            the value, may be null
	 */
	public void sendEvent(String category, String action, String label, Long value) {
		Log.d(TAG, mPrefix + "event: " + category + " / " + action + " / " + label + " / "
				+ value);
	}

	/**
	 * Logs a timing hit.
	 * 
	 * @param category
	 *            the category
	 * @param intervalInMilliseconds
	 *            the time in milliseconds
	 * @param name
	 *            the name of the variable
	 * @param label
	 *            the label
	 */
	public void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
		Log.d(TAG, mPrefix + "timing: " + category + " / " + intervalInMilliseconds + " ms / "
				+ name + " / " + label);
	}
}
