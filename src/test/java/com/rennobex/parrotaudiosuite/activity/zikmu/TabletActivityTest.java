/*
 * Starts the app in the tablet configuration against the speaker that the SpeakerHome rule holds,
 * and checks two things: that the first screen comes up after the speaker's name is read, and that
 * the side menu's three toggles both change the speaker's state and follow changes made on the
 * speaker. Assertions read the speaker's request log and its state map. They poll with await,
 * because requests and answers are handled asynchronously.
 */
package com.rennobex.parrotaudiosuite.activity.zikmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;

/**
 * The start with the speaker on the Wi-Fi on a tablet, and its side menu's toggles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SpeakerHome.TABLET)
public class TabletActivityTest {

	@Rule
	public final SpeakerHome home = new SpeakerHome();

	@Test
	public void findsTheSpeakerAndShowsItsHomeWithItsName() {
		assertEquals(TabletActivity.class, home.host.activity().getClass());
		// The product name getter must be the very first request the speaker records; any request
		// sent earlier would move it off index 0.
		assertEquals("/api/config/product_name/get", home.speaker.requests.get(0));
		assertTrue(home.view(R.id.rightTitle).isEnabled());
		assertTrue(home.view(R.id.roomDimControl).isShown());
	}

	@Test
	public void menuTogglesSwitchEffectsMixerAndEqualizer() {
		// Waits until the effects toggle shows on, so that the tap below turns it off rather than
		// on.
		home.await(() -> ((CompoundButton) home.view(R.id.toggleEffects)).isChecked());
		home.tap(R.id.toggleEffects);
		home.tap(R.id.toggleMixer);
		home.tap(R.id.toggleEqualizer);
		// The taps only queue requests, so the test waits until the speaker's state shows all
		// three switched off.
		home.await(() -> home.speaker.state.get("audio_effects").equals("0") && home.speaker.state.get("mixer").equals("0")
				&& home.speaker.state.get("equalizer").equals("0"));
		// The mixer is turned back on from the speaker's side, so the toggle only shows it once
		// the app has read the mixer state getter again.
		home.speaker.set("mixer", "1", "/api/control/mixer/state/get");
		home.await(() -> ((CompoundButton) home.view(R.id.toggleMixer)).isChecked());
	}
}
