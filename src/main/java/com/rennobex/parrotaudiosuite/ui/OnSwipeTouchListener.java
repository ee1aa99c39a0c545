/*
 * Touch listener that records where a finger goes down and, when it lifts, compares the horizontal
 * distance with a fixed threshold to call one of two empty hooks meant for overriding. Only the
 * DOWN and UP positions count; the path between them and any vertical motion are ignored.
 */
package com.rennobex.parrotaudiosuite.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * The Class OnSwipeTouchListener. Detects horizontal swipes; subclasses override onSwipeLeft and
 * onSwipeRight.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	/** The Constant SWIPE_THRESHOLD - minimal horizontal move, in pixels. */
	private static final int SWIPE_THRESHOLD = 100;

	/** The mDownX - finger X position at ACTION_DOWN. */
	private float mDownX;

	/**
	 * Instantiates a new on swipe touch listener.
	 */
	public OnSwipeTouchListener() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Consuming the down event is what brings the MOVE and UP events to this view.
			mDownX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			// Example: down at x=300 and up at x=180 gives deltaX=-120, which is at or below -100,
			// so onSwipeLeft runs; a move of 99 pixels either way calls neither hook.
			float deltaX = event.getX() - mDownX;
			if (deltaX <= -SWIPE_THRESHOLD) {
				onSwipeLeft();
			} else if (deltaX >= SWIPE_THRESHOLD) {
				onSwipeRight();
			}
			return true;
		default:
			// MOVE, CANCEL and every other action are left unconsumed.
			return false;
		}
	}

	/**
	 * Called when the finger moved left by at least the threshold.
	 */
	public void onSwipeLeft() {
	}

	/**
	 * Called when the finger moved right by at least the threshold.
	 */
	public void onSwipeRight() {
	}
}
