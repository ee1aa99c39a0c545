/*
 * Checks the concert hall controls, the phone's ConcertHallEffect and the tablet's
 * ConcertHallEffectTablet, by feeding MotionEvents to onTouchEvent and recording in told what the
 * listener hears. Touch points are placed in polar coordinates around the control's centre. The
 * centre, radius and ring width are read from the control's private fields after layout and
 * drawing, so the touches follow the control's own geometry. Each test loops over both controls
 * and clears told between them. In these tests room 0 is concert, 1 is jazz, and 3 is the room
 * refused at 180 degrees.
 */
package com.rennobex.parrotaudiosuite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.rennobex.parrotaudiosuite.ShadowTextToast;
import com.rennobex.parrotaudiosuite.activity.R;

/**
 * The concert hall controls' rules, phone's and tablet's alike: the handles report only angles in
 * steps of 30 and snap to the nearest on release, the silent room is refused at 180 degrees, and
 * a tap selects the room whose ring it hits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTextToast.class)
public class ConcertHallTest {

	/**
	 * A bare activity serves only as the context; the controls are never attached to it, and their
	 * toasts go to ShadowTextToast.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	/** What the controls told their listener. */
	private final List<String> told = new ArrayList<String>();

	/** The phone's and the tablet's control, laid out and drawn, at 120 degrees in the concert hall. */
	private List<AConcertHall> controls() {
		// A fresh pair per call, each set to 120 degrees after it is drawn; setDegree tells the
		// listener nothing, so 120 never appears in told.
		List<AConcertHall> controls = List.of(new ConcertHallEffect(activity, null), new ConcertHallEffectTablet(activity, null));
		for (AConcertHall control : controls) {
			control.setOnStateChangeListener(new AConcertHall.OnConcertHallEffectListener() {
				public void onAngleChanged(View v, int angle) {
					told.add("changed " + angle);
				}

				public void onAngleChanging(View v, int angle) {
					told.add("changing " + angle);
				}

				// onLock is not recorded, since no test here checks it.
				public void onLock() {
				}

				public void onRoomSizeChanged(View v, String room) {
					told.add("room " + room);
				}
			});
			EQBarTest.shown(control, 320, 300).setDegree(120);
		}
		return controls;
	}

	private static float field(AConcertHall control, String name) {
		// Reads a private float by reflection; the name must match the field exactly.
		return (Float) ReflectionHelpers.getField(control, name);
	}

	/** A finger's action at the given distance from the centre, the given degrees right of up. */
	private static boolean touch(AConcertHall control, int action, double distance, double degrees) {
		long now = SystemClock.uptimeMillis();
		// 0 degrees points straight up because screen y grows downward: at 90 degrees and distance
		// d the point is (startX + d, startY), and at 180 it lies d below the centre.
		double x = field(control, "scaleLineStartX") + distance * Math.sin(Math.toRadians(degrees));
		double y = field(control, "scaleLineStartY") - distance * Math.cos(Math.toRadians(degrees));
		return control.onTouchEvent(MotionEvent.obtain(now, now, action, (float) x, (float) y, 0));
	}

	/** Drags the right handle to the given spread between the handles and lets go. */
	private static void drag(AConcertHall control, int spread) {
		// 20 px beyond the outer radius, where the handle is; the right handle starts at half the
		// current spread, 60 degrees for 120.
		double handle = field(control, "circleRadius") + 20;
		touch(control, MotionEvent.ACTION_DOWN, handle, control.getDegree() / 2);
		touch(control, MotionEvent.ACTION_MOVE, handle, spread / 2);
		touch(control, MotionEvent.ACTION_UP, handle, spread / 2);
	}

	/** Taps the middle of a room's ring (0 outermost, 3 innermost) the given degrees right of up. */
	private static void tapRoom(AConcertHall control, int room, double degrees) {
		// The middle of the ring: room 1, for example, is 1.5 stroke widths inside the outer
		// radius.
		double distance = field(control, "circleRadius") - (room + 0.5) * field(control, "strokeWidth");
		touch(control, MotionEvent.ACTION_DOWN, distance, degrees);
		touch(control, MotionEvent.ACTION_UP, distance, degrees);
	}

	@Test
	public void handlesReportStepsOf30AndSnapToTheNearestOnRelease() {
		for (AConcertHall control : controls()) {
			told.clear();
			// From 120, a spread of 80 is not a step of 30, so it is not reported while moving and
			// snaps to 90 on release; 40 snaps to 30, 20 is held at 30, and 150 is a step, so it
			// is reported both while moving and on release.
			drag(control, 80);
			drag(control, 40);
			drag(control, 20); // the handles stop at 30
			drag(control, 150);
			assertEquals(List.of("changed 90", "changed 30", "changed 30", "changing 150", "changed 150"), told);
			assertEquals(150, control.getDegree());
		}
	}

	@Test
	public void theSilentRoomIsRefusedAt180Degrees() {
		for (AConcertHall control : controls()) {
			told.clear();
			// setRoomSize and setDegree tell the listener nothing, which is why told starts with
			// the snap back to 150.
			control.setRoomSize("silent");
			control.setDegree(150);
			drag(control, 180); // not reported while moving, back to 150 on release
			control.setRoomSize("concert");
			control.setDegree(180);
			// At 180 degrees, selecting room 3 is refused and tells nothing, while selecting room
			// 1 tells "room jazz"; the refusal toast is checked once, after both controls.
			control.setSelectRoom(3);
			control.setSelectRoom(1);
			assertEquals(List.of("changed 150", "room jazz"), told);
			assertEquals(1, control.getSelectedRoom());
		}
		assertEquals(activity.getString(R.string.silent_room_degree_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTapSelectsTheRoomHitButNotSilentAt180NorBelowTheBaseline() {
		for (AConcertHall control : controls()) {
			told.clear();
			// The tap on room 1 tells jazz; the refused tap on room 3 at 180 degrees leaves jazz
			// selected and tells it again.
			tapRoom(control, 1, 0);
			control.setDegree(180);
			tapRoom(control, 3, 0); // refused: the room stays, and is told again
			// 20 px straight below the centre lies under the baseline, so the release is not
			// consumed and tells nothing.
			touch(control, MotionEvent.ACTION_DOWN, 20, 180);
			assertFalse(touch(control, MotionEvent.ACTION_UP, 20, 180));
			tapRoom(control, 0, -45); // upper left, within the inner rings' squares
			assertEquals(List.of("room jazz", "room jazz", "room concert"), told);
			assertEquals("concert", control.getRoomSize());
		}
	}
}
