/*
 * Phone menu counterpart of the tablet's toggle test, using the same speaker keys. It waits for
 * the effects toggle to show on before tapping. It then waits for all three keys to read "0", and
 * finally turns the mixer on from the speaker and waits for the toggle to follow.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import android.widget.CompoundButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;

/**
 * The phone menu's audio effects, mixer and equalizer toggles against the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentMenuTest {

	@Rule
	public final SpeakerHome home = new SpeakerHome();

	@Test
	public void togglesSwitchEffectsMixerAndEqualizer() {
		// Without this wait, the tap could land before the startup state is shown and turn effects
		// on instead of off.
		home.await(() -> ((CompoundButton) home.view(R.id.toggleAudioEffects)).isChecked());
		home.tap(R.id.toggleAudioEffects);
		home.tap(R.id.toggleMixer);
		home.tap(R.id.toggleEqualizer);
		home.await(() -> home.speaker.state.get("audio_effects").equals("0") && home.speaker.state.get("mixer").equals("0")
				&& home.speaker.state.get("equalizer").equals("0"));
		// Changed on the speaker's side, so the toggle only turns on after the mixer state getter
		// is read.
		home.speaker.set("mixer", "1", "/api/control/mixer/state/get");
		home.await(() -> ((CompoundButton) home.view(R.id.toggleMixer)).isChecked());
	}
}
