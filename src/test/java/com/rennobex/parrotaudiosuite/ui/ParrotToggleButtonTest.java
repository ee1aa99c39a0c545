/*
 * Feeds MotionEvents straight to checkSmoothToggle of the vertical ParrotToggleButton and the
 * horizontal ParrotToggleButtonHor; finger puts the position on y for the first and on x for the
 * second. Each toggle gets a full drag that turns it on. Then, after the pause the vertical toggle
 * needs between changes, a new press with a 1 px move must not flip it back.
 */
package com.rennobex.parrotaudiosuite.ui;

import static org.junit.Assert.assertTrue;

import java.util.List;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The toggles' drag rule, the headphone home's vertical toggle and the tablet's horizontal one
 * alike: a drag across the button flips it, and each new press starts its drag afresh.
 */
@RunWith(RobolectricTestRunner.class)
public class ParrotToggleButtonTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);

	/** A finger's action at the given place along the toggle's axis, handed to its drag check. */
	private static void finger(ToggleButton toggle, int action, float along) {
		// The other coordinate stays at 40, the middle of the 80 px toggle.
		if (toggle instanceof ParrotToggleButton) {
			((ParrotToggleButton) toggle).checkSmoothToggle(MotionEvent.obtain(0, 0, action, 40, along, 0));
		} else {
			((ParrotToggleButtonHor) toggle).checkSmoothToggle(MotionEvent.obtain(0, 0, action, along, 40, 0));
		}
	}

	@Test
	public void aNewPressStartsItsDragAfresh() throws InterruptedException {
		for (ToggleButton toggle : List.of(new ParrotToggleButton(activity), new ParrotToggleButtonHor(activity))) {
			toggle.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
			EQBarTest.shown(toggle, 80, 80);
			// A first move at the press point starts no drag; the 10 px move toward 30 turns the
			// toggle on.
			finger(toggle, MotionEvent.ACTION_DOWN, 40);
			finger(toggle, MotionEvent.ACTION_MOVE, 40);
			finger(toggle, MotionEvent.ACTION_MOVE, 30); // up or left: on
			finger(toggle, MotionEvent.ACTION_UP, 30);
			assertTrue(toggle.isChecked());
			Thread.sleep(250); // the vertical toggle takes one change per 200 ms
			finger(toggle, MotionEvent.ACTION_DOWN, 40);
			// Measured from the new press at 40 this is 1 px, too little for a drag, so the toggle
			// must stay on.
			finger(toggle, MotionEvent.ACTION_MOVE, 41); // a slight move, no drag yet
			assertTrue(toggle.isChecked());
		}
	}
}
