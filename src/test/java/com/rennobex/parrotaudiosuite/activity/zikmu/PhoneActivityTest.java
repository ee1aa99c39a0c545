package com.rennobex.parrotaudiosuite.activity.zikmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;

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
		assertEquals("/api/config/product_name/get", home.speaker.requests.get(0));
		assertTrue(home.view(R.id.rightTitle).isEnabled());
		assertTrue(home.view(R.id.btnPlayer).isShown());
	}

	@Test
	public void recreatedHomeKeepsOneMenu() {
		home.host.screen.recreate();
		home.host.run(Duration.ofMillis(300));
		assertEquals(1, ((ViewGroup) home.view(R.id.content)).getChildCount());
	}

}
