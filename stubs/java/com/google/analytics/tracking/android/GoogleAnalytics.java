/*
 * Stand-in for the Google Analytics v2 tracker (com.google.analytics.tracking.android), which no
 * package registry serves. It declares only the members the app calls and only logs what it is
 * sent (android.util.Log); nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

/**
 * Hands out one logging Tracker per tracking id.
 */
public class GoogleAnalytics {
	/** The instance. */
	private static GoogleAnalytics sInstance;

	/** The trackers, by tracking id. */
	private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

	/**
	 * No instances outside getInstance.
	 */
	private GoogleAnalytics() {
	}

	/**
	 * Gets the instance.
	 * 
	 * @param context
	 *            the context (unused)
	 * @return the instance
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		// The library's GoogleAnalytics needs the context to store and send hits, but this stub
		// ignores it.
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	/**
	 * Gets the tracker for a tracking id, creating it on first use.
	 * 
	 * @param trackingId
	 *            the tracking id
	 * @return the tracker
	 */
	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = mTrackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			mTrackers.put(trackingId, tracker);
		}
		return tracker;
	}
}
