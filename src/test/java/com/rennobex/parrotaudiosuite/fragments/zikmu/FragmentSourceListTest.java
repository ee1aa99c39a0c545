/*
 * Drives the player's source list against the speaker, on phone and on tablet. The active helper
 * reads a row's enabled icon, the active mark. The phone test shows three cases. Tapping an
 * inactive source only sets it, with no play. Tapping the active, paused source starts play.
 * Tapping it again while it plays sends nothing. The unbound test clicks the list through its
 * adapter straight after opening and expects no source set.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;

/**
 * The speaker's sources in the player, and choosing one.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentSourceListTest {

	@Rule
	public final SpeakerHome home = new SpeakerHome();

	private boolean active(String source) {
		return home.row(android.R.id.list, source).findViewById(R.id.imgPlayerItem).isEnabled();
	}

	@Test
	public void phoneChoosesASourceAndPlaysTheActivePausedOne() {
		home.tap(R.id.btnPlayer);
		// At startup Bluetooth is active and the NAS server is not.
		home.await(() -> home.row(android.R.id.list, "Line in") != null && active("Bluetooth"));
		assertEquals("Available sources", home.text(R.id.titlePlayer));
		assertFalse(active("NAS"));
		// Tapping an inactive source sets it but does not start play.
		home.tap(home.row(android.R.id.list, "Line in"));
		home.await(() -> home.speaker.state.get("source").equals("line-in") && active("Line in") && !active("Bluetooth"));
		assertEquals("false", home.speaker.state.get("play"));
		// Tapping the now active, paused source toggles play on.
		home.tap(home.row(android.R.id.list, "Line in"));
		home.await(() -> home.speaker.state.get("play").equals("true") && home.view(R.id.linearTrackInfo).isShown());
		// The active source, playing: a tap sends nothing (a second of real time to be sure).
		home.tap(home.row(android.R.id.list, "Line in"));
		// This waits on real time rather than host time, so that any request sent by a background
		// thread would arrive before the counts are taken.
		long tapped = System.currentTimeMillis();
		home.await(() -> System.currentTimeMillis() > tapped + 1000);
		assertEquals(1, home.speaker.requests("/api/control/playpause/toggle").size());
		// One toggle and one set in total, so the last tap sent neither.
		assertEquals(1, home.speaker.requests("/api/control/source/set").size());
	}

	/** A source tapped as the player opens, before its list's service is bound: nothing is sent. */
	@Test
	public void sourceBeforeTheServiceIsBoundSendsNothing() {
		FragmentWifiTest.openUnbound(home, new FragmentPlayer());
		ListView list = (ListView) home.view(android.R.id.list);
		// The row is found and clicked through the adapter, since nothing is laid out or scrolled
		// before the service binds.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.textPlayerItem)).getText().toString().equals("Line in")) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
			}
		}
		home.host.run(Duration.ofMillis(300));
		assertEquals(0, home.speaker.requests("/api/control/source/set").size());
	}

	@Test
	@Config(qualifiers = SpeakerHome.TABLET)
	public void tabletChoosesASource() {
		home.tap(R.id.linePlayer);
		// On the tablet the list ends with "S/PDIF", and Bluetooth starts as the active source.
		home.await(() -> home.row(android.R.id.list, "S/PDIF") != null && active("Bluetooth"));
		assertEquals("Available sources", home.text(R.id.titlePlayer));
		home.tap(home.row(android.R.id.list, "S/PDIF"));
		home.await(() -> home.speaker.state.get("source").equals("spdif") && active("S/PDIF"));
		// Choosing a source keeps the tablet's player list shown.
		assertTrue(home.view(R.id.playerList).isShown());
	}
}
