/*
 * Walks the media server on the speaker through the player's list, on phone and on tablet.
 * openServer picks "NAS" from the source list and checks that the speaker's server became 3. Each
 * step then waits on both the rows and the title, which shows "../" with the current folder; a
 * second level adds a trailing slash. "Up one level" climbs back until the source list returns.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;

/**
 * Browsing the speaker's media server: into a folder, back up with "..", and playing a track.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentFolderListTest {

	@Rule
	public final SpeakerHome home = new SpeakerHome();

	private View row(String name) {
		return home.row(android.R.id.list, name);
	}

	/** Opens the server from the player's source list; its root shows with the server's name. */
	private void openServer(int player) {
		// The argument is the player's entry point: btnPlayer on the phone, linePlayer on the
		// tablet.
		home.tap(player);
		home.await(() -> row("NAS") != null);
		home.tap(row("NAS"));
		home.await(() -> row("Jazz") != null && "NAS".equals(home.text(R.id.titlePlayer)));
		assertEquals("3", home.speaker.state.get("server"));
	}

	@Test
	public void phoneBrowsesIntoFoldersBackUpAndPlaysATrack() {
		openServer(R.id.btnPlayer);
		// A track the speaker can't play (not DLNA) is gray, and a tap on it sends nothing.
		assertEquals(home.host.app.getResources().getColor(R.color.gray_text),
				((TextView) row("memo.raw").findViewById(R.id.textPlayerItem)).getCurrentTextColor());
		// The gray track is tapped first. The single content set request checked below shows that
		// this tap sent nothing.
		home.tap(row("memo.raw"));
		home.tap(row("Jazz"));
		home.await(() -> row("Take Five") != null && "../Jazz".equals(home.text(R.id.titlePlayer)));
		// The title of the second level ends with a slash, unlike the first level.
		home.tap(row("Kind of Blue (1959)"));
		home.await(() -> row("So What") != null && "../Kind of Blue (1959)/".equals(home.text(R.id.titlePlayer)));
		home.tap(row("Up one level"));
		home.await(() -> row("Take Five") != null && "../Jazz".equals(home.text(R.id.titlePlayer)));
		home.tap(row("Take Five"));
		home.await(() -> home.speaker.state.get("play").equals("true") && row("Take Five") != null
				&& row("Take Five").findViewById(R.id.imgPlayerItem).isEnabled()
				&& "Dave Brubeck - Take Five - Time Out".equals(home.text(R.id.textTrackInfo)));
		// Exactly one content set request, with arg 5 for "Take Five".
		assertEquals("[/api/browsing/content/set?arg=5]", home.speaker.requests("/api/browsing/content/set").toString());
		home.tap(row("Up one level"));
		home.await(() -> row("Jazz") != null && "NAS".equals(home.text(R.id.titlePlayer)));
		// From the server's root, going up leaves the server and shows the source list again.
		home.tap(row("Up one level"));
		home.await(() -> "Available sources".equals(home.text(R.id.titlePlayer)));
	}

	@Test
	@Config(qualifiers = SpeakerHome.TABLET)
	public void tabletBrowsesIntoAFolderAndBackUp() {
		openServer(R.id.linePlayer);
		home.tap(row("Jazz"));
		home.await(() -> row("Take Five") != null && "../Jazz".equals(home.text(R.id.titlePlayer)));
		home.tap(row("Up one level"));
		home.await(() -> row("Jazz") != null && "NAS".equals(home.text(R.id.titlePlayer)));
		home.tap(row("Up one level"));
		home.await(() -> row("NAS") != null && "Available sources".equals(home.text(R.id.titlePlayer)));
		// Only one folder-down request, so climbing back up sends none.
		assertTrue(home.speaker.requests("/api/browsing/folder/down?arg=1").size() == 1);
	}
}
