/*
 * Drives the player screen against the speaker, on phone and on tablet, and checks the speaker's
 * state together with the track text. The phone test goes through play, next, previous, the volume
 * buttons, the volume bar, and pause. The tablet test checks that the no-track panel gives way to
 * the track info once play starts. A third test taps play before the service is bound and expects
 * no request.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;

/**
 * The player against the speaker: play/pause, next, previous, the volume buttons and bar, and the
 * track from the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentPlayerTest {

	@Rule
	public final SpeakerHome home = new SpeakerHome();

	private String speaker(String key) {
		return home.speaker.state.get(key);
	}

	@Test
	public void phonePlayerDrivesTheSpeaker() {
		home.tap(R.id.btnPlayer);
		home.await(() -> home.view(R.id.btnPlaypause) != null);
		home.tap(R.id.btnPlaypause);
		home.await(() -> speaker("play").equals("true") && home.view(R.id.linearTrackInfo).isShown()
				&& "Miles Davis - So What - Kind of Blue".equals(home.text(R.id.textTrackInfo)));
		home.tap(R.id.btnNext);
		home.await(() -> home.text(R.id.textTrackInfo).equals("Miles Davis - Blue in Green - Kind of Blue"));
		home.tap(R.id.btnPrevious);
		home.await(() -> home.text(R.id.textTrackInfo).contains("So What"));
		SeekBar volume = (SeekBar) home.view(R.id.seekVolume);
		// Each volume button moves the speaker by 3 and the bar by 5: up gives 35/55, and one step
		// down gives 32/50.
		home.tap(R.id.btnVolumePlus);
		home.await(() -> speaker("volume").equals("35") && volume.getProgress() == 55);
		home.tap(R.id.btnVolumeMinus);
		home.await(() -> speaker("volume").equals("32") && volume.getProgress() == 50);
		// A tap at 0.8 along the bar gives a speaker volume within 3 of 50, not an exact value.
		home.tap(volume, 0.8f);
		home.await(() -> Math.abs(Integer.parseInt(speaker("volume")) - 50) <= 3);
		home.tap(R.id.btnPlaypause);
		// Pausing hides the track info again.
		home.await(() -> speaker("play").equals("false") && !home.view(R.id.linearTrackInfo).isShown());
	}

	/** Play tapped as the player opens, before its service is bound: nothing is sent. */
	@Test
	public void playBeforeTheServiceIsBoundSendsNothing() {
		FragmentWifiTest.openUnbound(home, new FragmentPlayer());
		home.view(R.id.btnPlaypause).performClick();
		home.host.run(Duration.ofMillis(300));
		// 300 ms of host time passes first, so a delayed send would have shown up.
		assertEquals(0, home.speaker.requests("/api/control/playpause/toggle").size());
	}

	@Test
	@Config(qualifiers = SpeakerHome.TABLET)
	public void tabletPlayerSwapsTheNoTrackPanel() {
		home.tap(R.id.linePlayer);
		// Opening the tablet player selects its line and shows both the list and the no-track
		// panel.
		home.await(() -> home.view(R.id.linearTrackNoInfo) != null && home.view(R.id.linearTrackNoInfo).isShown()
				&& home.view(R.id.linePlayer).isSelected() && home.view(R.id.playerList).isShown());
		home.tap(R.id.btnPlaypause);
		home.await(() -> speaker("play").equals("true") && !home.view(R.id.linearTrackNoInfo).isShown()
				&& "Miles Davis - So What - Kind of Blue".equals(home.text(R.id.textTrackInfo)));
		home.tap(R.id.btnNext);
		home.await(() -> home.text(R.id.textTrackInfo).contains("Blue in Green"));
		// After next, the track info stays shown, in place of the no-track panel.
		assertTrue(home.view(R.id.linearTrackInfo).isShown());
	}
}
