/*
 * HorizontalScrollView that passes every change of scroll origin to one optional listener and can
 * be frozen with setScrollable(false). While frozen it neither intercepts nor handles touches, so
 * a drag reaches the child under the finger instead of moving the row. Scrolls started from code,
 * such as scrollTo, still move it and still reach the listener, because the lock only acts on
 * touch events.
 */
package com.rennobex.parrotaudiosuite.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * The Class SourcesScrollView. Horizontal scroll view of the mixer sources; it reports scroll
 * changes and its scrolling can be locked.
 */
public class SourcesScrollView extends HorizontalScrollView {

	/**
	 * The listener interface for receiving scroll changes.
	 */
	public interface OnScrollChangedListener {

		/**
		 * Called after the view scrolled.
		 * 
		 * @param v
		 *            the scroll view
		 * @param l
		 *            the current horizontal scroll origin
		 * @param t
		 *            the current vertical scroll origin
		 * @param oldl
		 *            the previous horizontal scroll origin
		 * @param oldt
		 *            the previous vertical scroll origin
		 */
		void onScrollChanged(View v, int l, int t, int oldl, int oldt);
	}

	/** The mListener. */
	private OnScrollChangedListener mListener;

	/** The mScrollable - false while scrolling is locked. */
	private boolean mScrollable = true;

	/**
	 * Instantiates a new sources scroll view.
	 * 
	 * @param context
	 *            the context
	 */
	public SourcesScrollView(Context context) {
		super(context);
	}

	/**
	 * Instantiates a new sources scroll view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 */
	public SourcesScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Instantiates a new sources scroll view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 * @param defStyle
	 *            the def style
	 */
	public SourcesScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the on scroll changed listener.
	 * 
	 * @param listener
	 *            the listener, or null
	 */
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		// Only one listener is kept: a new call replaces the previous one, and null removes it.
		mListener = listener;
	}

	/**
	 * Locks or unlocks scrolling.
	 * 
	 * @param scrollable
	 *            false to lock scrolling
	 */
	public void setScrollable(boolean scrollable) {
		// Nothing is reset here; the flag is read again on each touch event that arrives
		// afterwards.
		mScrollable = scrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mScrollable) {
			// Returning false also tells the parent that this view does not want the gesture, so
			// it may be handled further up.
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While locked the children keep every touch event.
		if (!mScrollable) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first so the view's own scroll handling is done before the listener is told.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			// Runs once for each change of scroll origin, whether it came from a drag, a fling or
			// a call from code.
			mListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
