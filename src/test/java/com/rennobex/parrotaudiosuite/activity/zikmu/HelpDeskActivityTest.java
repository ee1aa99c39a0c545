/*
 * Checks the speaker's legal notice and help desk through the SpeakerHome rule, which starts each
 * test on the speaker's home and provides view lookups, taps and awaits. The phone test walks from
 * the settings to the notice, back twice, then to the help desk from the home. The tablet test
 * stays on one screen, where the settings, notice and help desk are all rows of the home. The
 * offline test shows the help desk loading on resume once the network returns.
 */
package com.rennobex.parrotaudiosuite.activity.zikmu;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;

/**
 * The legal notice from the speaker's settings, and its help desk from the menu, on a phone and a tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpDeskActivityTest {

	@Rule
	public final SpeakerHome home = new SpeakerHome();

	@Test
	public void phoneShowsTheLegalNoticeAndTheSpeakersHelpDesk() {
		home.tap(R.id.btnSystem);
		// A width above zero waits for layout, not just inflation, so the tap has an area to aim
		// at.
		home.await(() -> home.view(R.id.linearNotice) != null && home.view(R.id.linearNotice).getWidth() > 0);
		// The row is below the phone's screen: the settings are scrolled to it.
		View notice = home.view(R.id.linearNotice);
		// Passing true scrolls at once, without animation.
		notice.requestRectangleOnScreen(new Rect(0, 0, notice.getWidth(), notice.getHeight()), true);
		home.host.run(Duration.ofMillis(100));
		home.tap(notice);
		home.await(() -> home.host.app.getString(R.string.legal_notice_text).equals(home.text(R.id.legal_notice_text)));
		home.host.activity().onBackPressed();
		// The first back returns to the settings, recognised by the speaker's firmware version
		// text.
		home.await(() -> home.view(R.id.textVersionFirmware) != null && "2.01.10".equals(home.text(R.id.textVersionFirmware)));
		home.host.activity().onBackPressed();
		home.await(() -> home.view(R.id.btnHelpdesk) != null && home.view(R.id.btnHelpdesk).getWidth() > 0);
		home.tap(R.id.btnHelpdesk);
		home.await(() -> home.host.activity() instanceof HelpDeskActivity
				&& home.host.app.getString(R.string.url_helpdesk_zikmu).equals(lastUrl()));
	}

	@Test
	@Config(qualifiers = SpeakerHome.TABLET)
	public void tabletShowsTheLegalNoticeAndTheSpeakersHelpDesk() {
		home.tap(R.id.lineSystem);
		home.await(() -> home.view(R.id.linearNotice) != null && home.view(R.id.linearNotice).getWidth() > 0);
		home.tap(R.id.linearNotice);
		home.await(() -> home.host.app.getString(R.string.legal_notice_text_tablet).equals(home.text(R.id.legal_notice_text)));
		home.tap(R.id.lineHelpdesk);
		home.await(() -> home.host.app.getString(R.string.url_helpdesk_zikmu).equals(lastUrl()));
	}

	@Test
	public void phoneHelpDeskOpenedOfflineLoadsWithoutItsErrorOnceOnline() {
		ConnectivityManager cm = (ConnectivityManager) home.host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so that it can be restored below.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		home.tap(R.id.btnHelpdesk);
		home.await(() -> home.host.activity() instanceof HelpDeskActivity && home.view(R.id.linearError).isShown());
		// Back online, the user comes back to the help desk.
		shadowOf(cm).setActiveNetworkInfo(online);
		// Pausing and then resuming runs the help desk's resume handling again, now with a
		// network.
		home.host.screen.pause().resume();
		home.await(() -> home.host.app.getString(R.string.url_helpdesk_zikmu).equals(lastUrl()));
		// The error layout is hidden again once the page has loaded.
		assertFalse(home.view(R.id.linearError).isShown());
	}

	private String lastUrl() {
		WebView page = (WebView) home.view(R.id.webView);
		// Null when the current activity has no WebView, so awaits can poll before the help desk
		// opens.
		return page == null ? null : shadowOf(page).getLastLoadedUrl();
	}
}
