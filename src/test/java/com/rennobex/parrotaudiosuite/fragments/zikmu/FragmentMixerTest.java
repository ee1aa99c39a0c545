/*
 * Drives the phone mixer against the speaker. Gains of 30 and -30 are shown clamped and halved.
 * The first bar moved with the mixer off sends all six gains, with the clamped ones written back,
 * and turns the mixer on. The left and right arrows show whichever way the source strip can still
 * scroll.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CompoundButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.ui.EQBar;

/**
 * The mixer against the speaker: gains out of range shown and sent back clamped to ±24, a bar's
 * gain sent with all six channels after the mixer is turned on, and the scroll arrows.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentMixerTest {

	@Rule
	public final SpeakerHome home = new SpeakerHome();

	private float bar(int id) {
		return ((EQBar) home.view(id)).getProgres();
	}

	@Test
	public void phoneBarSendsClampedChannelsAndArrowsFollowTheScroll() {
		// The same gains answer both getters, and channels 1 and 2 lie beyond the ±24 range.
		home.speaker.set("gains", "0,30,-30,0,0,0", "/api/audio/mixer_channels/get", "/api/audio/channels/get");
		home.speaker.set("mixer", "0", "/api/control/mixer/state/get");
		home.await(() -> !((CompoundButton) home.view(R.id.toggleMixer)).isChecked());
		home.tap(R.id.btnMixer);
		// Shown halved after clamping: 30 becomes 24 and shows 12; -30 becomes -24 and shows -12.
		home.await(() -> home.view(R.id.seekBar0) != null && bar(R.id.seekBar1) == 12 && bar(R.id.seekBar2) == -12);
		// The bar's top is its highest gain, +12, sent doubled.
		home.tap(home.view(R.id.seekBar0), 0.5f, 0);
		// The whole line is sent, with bar 0 at 24 and the out-of-range channels written as 24 and
		// -24.
		home.await(() -> home.speaker.state.get("gains").equals("24,24,-24,0,0,0") && home.speaker.state.get("mixer").equals("1"));
		assertEquals("+12.0", home.text(R.id.textData));

		// At the start of the strip only the right arrow shows.
		assertEquals(View.GONE, home.view(R.id.arrawSourcesSliderLeft).getVisibility());
		// 10000 goes past the end of the strip, so it lands at the far right and only the left
		// arrow shows.
		home.view(R.id.scrollSource).scrollTo(10000, 0);
		assertEquals(View.VISIBLE, home.view(R.id.arrawSourcesSliderLeft).getVisibility());
		assertEquals(View.GONE, home.view(R.id.arrawSourcesSliderRight).getVisibility());
		home.view(R.id.scrollSource).scrollTo(0, 0);
		assertEquals(View.GONE, home.view(R.id.arrawSourcesSliderLeft).getVisibility());
		assertEquals(View.VISIBLE, home.view(R.id.arrawSourcesSliderRight).getVisibility());
	}
}
