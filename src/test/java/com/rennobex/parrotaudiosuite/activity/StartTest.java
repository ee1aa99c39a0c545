/*
 * Checks the first start without any device: the app launches, settles on the chooser for the
 * screen size, and each chooser button starts that device's home activity, phone or tablet. It
 * also checks that Quit stops the app's service and finishes the chooser. Each tap reads the
 * activity Robolectric records as started instead of running it, so the test launches again before
 * pressing the second button.
 */
package com.rennobex.parrotaudiosuite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.rennobex.parrotaudiosuite.AppHost;
import com.rennobex.parrotaudiosuite.activity.zik.MainTabletActivity;
import com.rennobex.parrotaudiosuite.activity.zik.MenuActivity;
import com.rennobex.parrotaudiosuite.activity.zikmu.PhoneActivity;
import com.rennobex.parrotaudiosuite.activity.zikmu.TabletActivity;

/**
 * The start with no device: splash, then the device chooser, its two buttons and its Quit.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Launches a fresh app and settles it, then fails unless the chooser shown is the expected
	 * class, portrait or landscape.
	 */
	private static AppHost startToChooser(Class<? extends Activity> chooser) {
		AppHost host = AppHost.launch();
		host.settle();
		assertEquals(chooser, host.activity().getClass());
		return host;
	}

	/** Presses and releases the button where it lies, as a finger does. */
	private static Class<?> tap(AppHost host, int id) {
		View button = host.activity().findViewById(id);
		long now = SystemClock.uptimeMillis();
		float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
		// DOWN then UP at the button's centre, 50 ms apart, with no run between them.
		host.touch(button, MotionEvent.ACTION_DOWN, now, now, x, y);
		host.touch(button, MotionEvent.ACTION_UP, now, now + 50, x, y);
		try {
			// Robolectric records the started intent without opening its activity; its component's
			// class name gives the activity the button chose.
			return Class.forName(shadowOf(host.activity()).getNextStartedActivity().getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void phoneChooserOpensEachDevicesHome() {
		AppHost host = startToChooser(ChooseActivityPort.class);
		assertEquals(MenuActivity.class, tap(host, R.id.btnZik));
		// The first tap left the app on the chooser's intent, so the second button gets a new
		// launch.
		host = startToChooser(ChooseActivityPort.class);
		assertEquals(PhoneActivity.class, tap(host, R.id.btnZikmu));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
	public void tabletChooserOpensEachDevicesHome() {
		AppHost host = startToChooser(ChooseActivityLand.class);
		assertEquals(MainTabletActivity.class, tap(host, R.id.btnZik));
		host = startToChooser(ChooseActivityLand.class);
		assertEquals(TabletActivity.class, tap(host, R.id.btnZikmu));
	}

	@Test
	public void quitStopsTheService() {
		AppHost host = startToChooser(ChooseActivityPort.class);
		assertTrue(host.service != null);
		// Quit is clicked through the shadow's menu, with no options menu drawn.
		shadowOf(host.activity()).clickMenuItem(R.id.menuQuit);
		// The 100 ms run lets the service stop before host.service is read.
		host.run(Duration.ofMillis(100));
		assertNull(host.service);
		assertTrue(host.activity().isFinishing());
	}
}
