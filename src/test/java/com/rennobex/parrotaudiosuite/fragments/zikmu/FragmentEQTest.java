/*
 * Drives the equalizer screen against the speaker. On the tablet, the arrows step through the
 * speaker's presets, and a tapped bar writes custom preset 0 from the preset on show. On the
 * phone, a value sent from the speaker is shown as its fifth without rounding.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import android.widget.CompoundButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.ui.EQBar;

/**
 * The speaker's equalizer: the presets from the speaker by the arrows, and a bar writing the
 * custom preset from the shown one, turning the equalizer on first.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentEQTest {

	@Rule
	public final SpeakerHome home = new SpeakerHome();

	private String speaker(String key) {
		return home.speaker.state.get(key);
	}

	@Test
	@Config(qualifiers = SpeakerHome.TABLET)
	public void tabletPresetsAndCustomBars() {
		// Opens the tablet's equalizer line. Preset "User" is shown first.
		home.tap(R.id.lineEqualizer);
		home.await(() -> "User".equals(home.text(R.id.textEQ)));
		// Two steps right from User reach preset 2, Vocal.
		home.tap(R.id.btnRightEQ);
		home.tap(R.id.btnRightEQ);
		// Vocal's bands are -10,0,10,... shown a fifth.
		home.await(() -> speaker("preset_id").equals("2") && home.text(R.id.textEQ).equals("Vocal")
				&& ((EQBar) home.view(R.id.seekEQBar1)).getProgres() == -2);
		// One step left goes back to preset 1, Flat.
		home.tap(R.id.btnLeftEQ);
		home.await(() -> speaker("preset_id").equals("1") && home.text(R.id.textEQ).equals("Flat"));
		// Back to Vocal before the equalizer is switched off, so the custom preset below is built
		// from Vocal's bands.
		home.tap(R.id.btnRightEQ);
		home.speaker.set("equalizer", "0", "/api/control/equalizer/state/get");
		home.await(() -> !((CompoundButton) home.view(R.id.toggleEqualizer)).isChecked());
		// A tap at the top of bar 1 sets that band to 60 (12 shown). The other six keep Vocal's
		// values, and the equalizer is turned on with preset 0, "User".
		home.tap(home.view(R.id.seekEQBar1), 0.5f, 0);
		home.await(() -> speaker("preset.0").equals("60,0,10,20,10,0,-10") && speaker("preset_id").equals("0")
				&& speaker("equalizer").equals("1") && home.text(R.id.textEQ).equals("User"));
	}

	/** A band the speaker holds as 41 shows its fifth, 8.2, not a whole 8. */
	@Test
	public void phoneBandShowsTheSpeakersFifth() {
		home.tap(R.id.btnEqualizer);
		home.await(() -> home.view(R.id.seekEQBar2) != null && "User".equals(home.text(R.id.textEQ)));
		// 41 divided by 5 gives 8.2, compared exactly as a float.
		home.speaker.set("preset.0", "0,41,0,0,0,0,0", "/api/audio/equalizer/preset_value/get");
		home.await(() -> ((EQBar) home.view(R.id.seekEQBar2)).getProgres() == 8.2f);
	}
}
