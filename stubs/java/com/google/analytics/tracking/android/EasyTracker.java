/*
 * Stand-in for the Google Analytics v2 tracker (com.google.analytics.tracking.android), which no
 * package registry serves. It declares only the members the app calls and only logs what it is
 * sent (android.util.Log); nothing leaves the device.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Holds the app-wide logging Tracker.
 */
public class EasyTracker {
	/** The instance. */
	private static EasyTracker sInstance;

	/** The shared tracker. */
	private static Tracker sTracker;

	/**
	 * No instances outside getInstance.
	 */
	private EasyTracker() {
	}

	/**
	 * Gets the instance.
	 * 
	 * @return the instance
	 */
	public static synchronized EasyTracker getInstance() {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}

	/**
	 * Sets the context. The stand-in needs none, so it is ignored.
	 * 
	 * @param context
	 *            the context
	 */
	public void setContext(Context context) {
	}

	/**
	 * Gets the shared tracker.
	 * 
	 * @return the shared tracker, created on first use
	 */
	public static synchronized Tracker getTracker() {
		if (sTracker == null) {
			// Unlike the library's EasyTracker, which takes its tracking id from the app's
			// resources once a context is set, this stub's shared tracker has no tracking id, so
			// its log lines carry no prefix.
			sTracker = new Tracker(null);
		}
		return sTracker;
	}
}
