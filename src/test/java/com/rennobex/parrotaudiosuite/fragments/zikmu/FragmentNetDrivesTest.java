/*
 * Drives the speaker's network shares screen on a phone. Shares are listed as rows headed "\\NAS\"
 * plus the name; tapping a row adds or removes that share on the speaker, and adding is refused
 * once ten are selected. The account form sends domain, user and key, URL-encoded, in one set
 * request. A second test opens the form without its service bound and checks that OK sends
 * nothing.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;

/**
 * The speaker's network shares on a phone: the shares it finds, selecting and unselecting one (at
 * most ten), and its share account.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentNetDrivesTest {

	@Rule
	public final SpeakerHome home = new SpeakerHome();

	@Test
	public void selectsSharesUpToTenAndSetsTheAccount() {
		FragmentWifiTest.open(home, new FragmentNetDrives());
		home.await(() -> share(home, "Music") != null && share(home, "Live Concerts") != null);
		// Opening the screen starts a share scan on the speaker.
		assertEquals("/api/browsing/samba/share/list/scan", home.speaker.requests("/api/browsing/samba/share/list/scan").get(0));

		home.tap(share(home, "Live Concerts"));
		home.await(() -> home.speaker.state.get("share.Live Concerts").equals("1")
				&& share(home, "Live Concerts").findViewById(R.id.imgCheckMark).isShown());
		home.tap(share(home, "Live Concerts"));
		home.await(() -> home.speaker.state.get("share.Live Concerts").equals("0"));
		// One add and one remove, with the space in the share name encoded as %20.
		assertEquals(1, home.speaker.requests("/api/browsing/samba/share/add?server=NAS&share=Live%20Concerts").size());
		assertEquals(1, home.speaker.requests("/api/browsing/samba/share/remove?server=NAS&share=Live%20Concerts").size());

		// Ten shares already selected: an eleventh is refused, one of the ten may still go.
		for (int i = 0; i < 10; i++) {
			// Written straight into the speaker's state, without telling the app.
			home.speaker.state.put("share.Zone" + i, "1");
		}
		// Changing Music through the list getter makes the app re-read the list, which now holds
		// the ten selected zones.
		home.speaker.set("share.Music", "0", "/api/browsing/samba/share/list/get");
		home.await(() -> share(home, "Zone9") != null);
		home.tap(share(home, "Music"));
		// The eleventh selection shows the limit toast instead of sending an add.
		assertEquals(home.host.app.getString(R.string.error_exceeding_max), ShadowToast.getTextOfLatestToast());
		home.tap(share(home, "Zone3"));
		home.await(() -> home.speaker.state.get("share.Zone3").equals("0"));
		// Still only the one add from earlier: the refused Music tap sent none.
		assertTrue(home.speaker.requests("/api/browsing/samba/share/add").size() == 1);

		FragmentWifiTest.open(home, new FragmentCfg());
		((EditText) home.view(R.id.editDomain)).setText("WORKGROUP");
		// With only the domain filled in, OK keeps the form on screen.
		home.tap(R.id.btnOk);
		assertTrue(home.view(R.id.editDomain).isShown());
		((EditText) home.view(R.id.editUserName)).setText("Jo Smith");
		((EditText) home.view(R.id.editPass)).setText("p&ss");
		home.tap(R.id.btnOk);
		home.await(() -> home.speaker.state.get("username").equals("Jo Smith"));
		// The space is sent as %20 and the "&" in the key as %26.
		assertEquals(1, home.speaker.requests("/api/browsing/samba/config/set?domain=WORKGROUP&username=Jo%20Smith&key=p%26ss").size());
		// After the account is set, the shares list shows again.
		home.await(() -> share(home, "Zone3") != null);
	}

	/** OK tapped with an account as its form opens, before its service is bound: the form stays, nothing is sent. */
	@Test
	public void accountBeforeTheServiceIsBoundKeepsTheForm() {
		FragmentWifiTest.openUnbound(home, new FragmentCfg());
		((EditText) home.view(R.id.editUserName)).setText("Jo Smith");
		home.view(R.id.btnOk).performClick();
		// Runs the host for 300 ms, so that any delayed send would already have reached the
		// speaker.
		home.host.run(Duration.ofMillis(300));
		assertTrue(home.view(R.id.editUserName).isShown());
		assertEquals(0, home.speaker.requests("/api/browsing/samba/config/set").size());
	}

	/** The row of the share \\NAS\name, or null. */
	static View share(SpeakerHome home, String name) {
		// Returns null when the shares list is not on screen.
		ViewGroup list = (ViewGroup) home.view(R.id.sharingList);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.textSharing);
			if (t.getText().toString().equals("\\\\NAS\\" + name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
