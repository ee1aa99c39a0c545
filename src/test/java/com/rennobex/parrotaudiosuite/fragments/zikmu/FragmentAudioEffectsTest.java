/*
 * Drives the audio effects screen against the speaker, on phone and on tablet, and reads the
 * speaker's state map after each control. Every room or toggle change is expected to turn audio
 * effects back on. For that reason effectsOff first switches them off on the speaker and waits
 * until the given toggle shows it, so the later "1" can only come from the app. Taps given as a
 * fraction of a view's width pick a point along the room control or a toggle.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;

/**
 * The audio effects against the speaker: the room size and placement, the bass boost and ramp-up
 * toggles, each turning the audio effects on first when they are off.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentAudioEffectsTest {

	@Rule
	public final SpeakerHome home = new SpeakerHome();

	private String speaker(String key) {
		return home.speaker.state.get(key);
	}

	/** The speaker's audio effects switched off, once the app shows them off. */
	private void effectsOff(int toggle) {
		// The toggle differs by layout: toggleAudioEffects on the phone, toggleEffects on the
		// tablet.
		home.speaker.set("audio_effects", "0", "/api/control/audio_effects/state/get");
		home.await(() -> !((CompoundButton) home.view(toggle)).isChecked());
	}

	@Test
	public void phoneRoomPlacementAndToggles() {
		effectsOff(R.id.toggleAudioEffects);
		home.tap(R.id.btnAudioEffects);
		home.await(() -> home.view(R.id.roomDimControl) != null && home.view(R.id.roomDimControl).isShown());
		// A tap at 0.3 along the room control gives dimension 2. On the tablet, a tap at 0.1 gives
		// dimension 1.
		home.tap(home.view(R.id.roomDimControl), 0.3f);
		home.await(() -> speaker("audio_effects").equals("1") && speaker("dimension").equals("2"));
		// One step right from the starting placement sets position 1, shown as "Against a wall".
		home.tap(R.id.btnRightAudioConf);
		home.await(() -> speaker("position").equals("1") && home.text(R.id.textAudioConf).equals("Against a wall"));
		// Left from wall is free air, and left again wraps round to the corner.
		home.tap(R.id.btnLeftAudioConf);
		// Two steps left from position 1 go to free air and then wrap to 2, "Close to a corner".
		home.tap(R.id.btnLeftAudioConf);
		home.await(() -> speaker("position").equals("2") && home.text(R.id.textAudioConf).equals("Close to a corner"));
		// A tap at a quarter of a toggle's width turns it on. A tap at three quarters, below,
		// turns it off.
		home.tap(home.view(R.id.toggleBassExtender), 0.25f);
		home.tap(home.view(R.id.toggleRampUpVolume), 0.25f);
		home.await(() -> speaker("bassboost").equals("1") && speaker("rampup").equals("1"));
		home.tap(home.view(R.id.toggleBassExtender), 0.75f);
		// Turning bass boost off leaves the room size at 2.
		home.await(() -> speaker("bassboost").equals("0") && speaker("dimension").equals("2"));
	}

	/** An arrow tapped as the screen opens, before its service is bound: the speaker's placement stays. */
	@Test
	public void arrowBeforeTheServiceIsBoundSendsNothing() {
		FragmentWifiTest.openUnbound(home, new FragmentAudioEffects());
		// performClick is called straight after opening, before the service is bound, rather than
		// waiting as tap would.
		home.view(R.id.btnRightAudioConf).performClick();
		// The text keeps showing "Free space", and no room dimension set request is recorded.
		home.await(() -> "Free space".equals(home.text(R.id.textAudioConf)));
		assertEquals(0, home.speaker.requests("/api/config/roomdimension/set").size());
	}

	@Test
	@Config(qualifiers = SpeakerHome.TABLET)
	public void tabletRoomKeepsTheSpeakersPlacementAndToggles() {
		// The placement comes from the speaker, and the tablet must show it before anything is
		// tapped.
		home.speaker.set("position", "2", "/api/config/roomdimension/get");
		home.await(() -> "Close to a corner".equals(home.text(R.id.textAudioConf)));
		effectsOff(R.id.toggleEffects);
		home.tap(home.view(R.id.roomDimControl), 0.1f);
		home.await(() -> speaker("audio_effects").equals("1") && speaker("dimension").equals("1"));
		home.tap(R.id.toggleBassExtenderHor);
		home.tap(R.id.toggleRampUpVolumeHor);
		// Position is still 2 after the room size and toggle changes, so the tablet layout does
		// not overwrite the speaker's placement.
		home.await(() -> speaker("bassboost").equals("1") && speaker("rampup").equals("1") && speaker("position").equals("2"));
	}
}
