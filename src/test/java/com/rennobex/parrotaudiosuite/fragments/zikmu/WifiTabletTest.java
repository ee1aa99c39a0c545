/*
 * Runs the Wi-Fi and network-share screens under the tablet qualifier through the SpeakerHome
 * rule, reusing FragmentWifiTest's open, row and warned and FragmentNetDrivesTest's share lookup.
 * The toggle test sends a bare touch-down instead of a click, because the tablet screen flips the
 * toggle in its touch listener. The share test checks both the speaker's state and the row's check
 * mark.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;

/**
 * The speaker's Wi-Fi and network shares on a tablet, whose Wi-Fi toggle the screen switches from
 * its own touch listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SpeakerHome.TABLET)
public class WifiTabletTest {

	@Rule
	public final SpeakerHome home = new SpeakerHome();

	@Test
	public void listsNetworksAndTurnsWifiOff() {
		FragmentWifiTest.open(home, new FragmentWifi());
		// The toggle must first show Wi-Fi as on, drawn from the speaker's state, so the touch
		// below turns it off.
		home.await(() -> FragmentWifiTest.row(home, "Cafe") != null && ((CompoundButton) home.view(R.id.toggleWifiTab)).isChecked());
		// The tablet's toggle switches as the finger touches it; the warning is answered before any
		// refresh of the screen redraws the toggle from the speaker's state.
		View toggle = home.view(R.id.toggleWifiTab);
		long now = SystemClock.uptimeMillis();
		// Only the down event is sent, at (5, 5) inside the toggle, and the toggle is already
		// unchecked before the warning is answered.
		home.host.touch(toggle, MotionEvent.ACTION_DOWN, now, now, 5, 5);
		assertFalse(((CompoundButton) toggle).isChecked());
		FragmentWifiTest.warned(home);
		home.await(() -> home.speaker.state.get("wifi").equals("0") && !home.view(R.id.linearWifiControls).isShown());
		assertFalse(((CompoundButton) home.view(R.id.toggleWifiTab)).isChecked());
	}

	@Test
	public void selectsAShare() {
		FragmentWifiTest.open(home, new FragmentNetDrives());
		home.await(() -> FragmentNetDrivesTest.share(home, "Music") != null);
		home.tap(FragmentNetDrivesTest.share(home, "Music"));
		// The speaker keeps each share under "share." plus its name, set to "1" once the share is
		// selected.
		home.await(() -> home.speaker.state.get("share.Music").equals("1")
				&& FragmentNetDrivesTest.share(home, "Music").findViewById(R.id.imgCheckMark).isShown());
	}
}
