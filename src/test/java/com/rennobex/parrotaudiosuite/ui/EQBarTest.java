/*
 * Checks EQBar through its touch handling and its private progressY. It also provides shown, which
 * the other UI tests use to measure, lay out and draw a view at an exact size without a window.
 * Each call to bar() builds a fresh bar whose listener appends every value to the shared told
 * list, so one test sees all its bars' reports in order.
 */
package com.rennobex.parrotaudiosuite.ui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The equalizer bar's values, as the headphone's equalizer sets it up (quarter steps): a touch's
 * height maps to -12..+12, rounded up to a quarter, and a double tap resets the bar to 0.
 */
@RunWith(RobolectricTestRunner.class)
public class EQBarTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);
	/** The values the bar reported while touched and on release. */
	private final List<Float> told = new ArrayList<Float>();

	/** A phone bar 40 px wide at 0: its head takes 18 px of its 258, leaving 10 px a step. */
	private EQBar bar() {
		EQBar bar = new EQBar(activity, null);
		bar.setRoundScale(25);
		bar.setOnStateChangeListener(new EQBar.OnEQBarListener() {
			public void onProgressChanged(View v, float value) {
				told.add(value);
			}

			public void onProgressChanging(View v, float value) {
				told.add(value);
			}

			public void onFocusedBar(View v) {
			}

			public void onLock() {
			}
		});
		// Before rounding, the value at height y is 12 - y / 10, so the top edge gives +12.
		shown(bar, 40, 258).setProgres(0);
		return bar;
	}

	/** The view laid out at the given size and drawn once, as a screen shows it. */
	static <V extends View> V shown(V view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		// Drawing once runs the view's drawing code, so anything it computes while drawing is
		// ready before the first touch.
		view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
		return view;
	}

	/** A finger put down and lifted at the given height; the bar's value then. */
	private static float press(EQBar bar, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point and time; a second call on the same bar soon after counts
		// as a double tap.
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, y, 0));
		return bar.getProgres();
	}

	@Test
	public void aTouchGivesItsValueRoundedUpToAQuarterWithinTwelve() {
		// Each press uses a new bar, so none is a double tap: 12 - 67/10 = 5.3 rounds up to 5.5,
		// 12 - 146/10 = -2.6 rounds up to -2.5, and heights beyond either end clamp to 12 and -12.
		assertEquals(5.5f, press(bar(), 67), 0); // 5.3
		assertEquals(-2.5f, press(bar(), 146), 0); // -2.6
		assertEquals(12f, press(bar(), -10), 0);
		assertEquals(-12f, press(bar(), 300), 0);
		// Every press reports its value twice, once while touched and once on release.
		assertEquals(List.of(5.5f, 5.5f, -2.5f, -2.5f, 12f, 12f, -12f, -12f), told);
	}

	@Test
	public void aValueSetSmoothlyBeforeLayoutIsDrawnAtLayout() {
		EQBar bar = new EQBar(activity, null);
		// Set before the bar is measured, so the position is only computed at layout: 6 lies 18
		// steps above -12.
		bar.setSmoothProgress(6);
		shown(bar, 40, 258);
		assertEquals(180f, (Float) ReflectionHelpers.getField(bar, "progressY"), 0); // 18 steps of 10 px
	}

	@Test
	public void aDoubleTapResetsTheBarToZero() {
		EQBar bar = bar();
		// A second press at the same height, within the double-tap time, resets the bar to 0 and
		// reports 0 last.
		press(bar, 67);
		assertEquals(0f, press(bar, 67), 0);
		assertEquals(0f, told.get(told.size() - 1), 0);
	}
}
