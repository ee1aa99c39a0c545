/*
 * Checks the speaker's start on a phone through the SpeakerHome rule, which has launched the app
 * and reached the speaker's home before each test begins. The tests look at the first request the
 * simulated speaker received, the home's layout after a recreate, and what a pending join does
 * once the home has been left.
 */
package com.rennobex.parrotaudiosuite.activity.zikmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import android.app.AlertDialog;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;

/**
 * The start with the speaker on the Wi-Fi, on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneActivityTest {

	@Rule
	public final SpeakerHome home = new SpeakerHome();

	@Test
	public void findsTheSpeakerAndShowsItsHomeWithItsName() {
		assertEquals(PhoneActivity.class, home.host.activity().getClass());
		// The product name is the first thing asked of the speaker.
		assertEquals("/api/config/product_name/get", home.speaker.requests.get(0));
		assertTrue(home.view(R.id.rightTitle).isEnabled());
		assertTrue(home.view(R.id.btnPlayer).isShown());
	}

	@Test
	public void recreatedHomeKeepsOneMenu() {
		home.host.screen.recreate();
		home.host.run(Duration.ofMillis(300));
		// Exactly one child in content after the recreate: a second menu added beside the first
		// would make two.
		assertEquals(1, ((ViewGroup) home.view(R.id.content)).getChildCount());
	}

	@Test
	public void joinTimingOutAfterTheHomeIsLeftShowsNoDialog() {
		// A join the speaker has not confirmed, as the Wi-Fi screen starts it; then the user leaves.
		ZikmuOptions.getInstance(home.host.app).setWifiStatus(1);
		((ZikmuBaseActivity) home.host.activity()).startConnectProgress();
		home.host.activity().finish();
		// 31 seconds of the host's loop, so any timer the join started fires after the activity
		// has finished.
		home.host.run(Duration.ofSeconds(31));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Either no dialog at all, or one that is not showing, passes.
		assertTrue(dialog == null || !dialog.isShowing());
	}
}
