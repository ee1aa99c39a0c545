/*
 * Exercises the speaker's Wi-Fi screens through the SpeakerHome rule and provides helpers the
 * other Wi-Fi tests reuse. open and openUnbound place a fragment in the activity's content, row
 * finds a network's row by its name, and warned confirms the Wi-Fi warning that comes before every
 * change. Each change is checked on the fake speaker, either by the exact request path and query
 * it received or by its state map. The long phone test runs in a fixed order: open network,
 * secured network, other network by name, WPS, restore defaults, toggle. Before each step it waits
 * for the list or button it needs to return.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;

/**
 * The speaker's Wi-Fi on a phone: the networks it finds, joining an open one, a secured one and
 * another one by name, WPS, restore defaults and the Wi-Fi toggle, each after the warning the app
 * gives because its own link to the speaker is Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentWifiTest {

	/**
	 * A fresh home per test, so every request count checked below starts at zero.
	 */
	@Rule
	public final SpeakerHome home = new SpeakerHome();

	@Test
	public void joinsNetworksAndRunsWpsRestoreAndToggle() {
		// The speaker lists "Home", which is secured and shows its address, and "Cafe", which is
		// open; the lock icon is the row's only mark of security.
		open(home, new FragmentWifi());
		home.await(() -> row(home, "Home") != null && row(home, "Cafe") != null);
		assertEquals("IP: 127.0.0.1", ((TextView) row(home, "Home").findViewById(R.id.textWifiNetworkSub)).getText().toString());
		assertTrue(row(home, "Home").findViewById(R.id.imgLock).isShown());
		assertFalse(row(home, "Cafe").findViewById(R.id.imgLock).isShown());

		// Cafe is open, so right after the warning the join sends encryption=0 with an empty key
		// and shows no password form.
		home.tap(row(home, "Cafe"));
		warned(home);
		home.await(() -> home.speaker.requests("/api/network/wifi/set?ssid=Cafe&mode=1&encryption=0&key=&dhcp=1&ip=").size() == 1);

		// The list is rebuilt after the join, so the Home row is looked up again before it is
		// tapped.
		home.await(() -> row(home, "Home") != null);
		home.tap(row(home, "Home"));
		warned(home);
		((EditText) home.view(R.id.editPass)).setText("secret 12");
		home.tap(R.id.btnJoin);
		// The space in "secret 12" reaches the speaker encoded as %20; encryption=2 is the WPA
		// code and mode=1 the infrastructure code.
		home.await(() -> home.speaker.requests("/api/network/wifi/set?ssid=Home&mode=1&encryption=2&key=secret%2012&dhcp=1&ip=").size() == 1);

		home.await(() -> home.view(R.id.linearOther) != null && home.view(R.id.linearOther).isShown());
		home.tap(R.id.linearOther);
		warned(home);
		((EditText) home.view(R.id.editNetName)).setText("Office Net");
		home.tap(R.id.linearSecurity);
		home.tap(R.id.linearWep);
		home.tap(R.id.btnOk);
		// With WEP chosen, a 9-character key leaves Join disabled and 10 characters enable it; the
		// speaker then holds encryption 1 and the key as typed.
		assertEquals("WEP", home.text(R.id.textSecurity));
		((EditText) home.view(R.id.editPass)).setText("012345678");
		assertFalse(home.view(R.id.btnJoin).isEnabled());
		((EditText) home.view(R.id.editPass)).setText("0123456789");
		home.tap(R.id.btnJoin);
		home.await(() -> home.speaker.state.get("ssid").equals("Office Net") && home.speaker.state.get("encryption").equals("1")
				&& home.speaker.state.get("key").equals("0123456789"));

		// The WPS button is awaited because the screen is rebuilt after the previous join.
		home.await(() -> home.view(R.id.imgWps) != null);
		home.tap(R.id.imgWps);
		warned(home);
		home.await(() -> home.speaker.state.get("wps").equals("1") && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// WPS ends on the speaker, on the router's network: the app closes its waiting dialog.
		home.await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing() && home.speaker.state.get("wps").equals("0")
				&& row(home, "Home") != null && row(home, "Home").findViewById(R.id.textWifiNetworkSub) != null);

		home.tap(R.id.linearRestoreDefault);
		warned(home);
		// The reset speaker is back on its SoloNet, which ends the restore spinner.
		home.await(() -> home.speaker.requests("/api/network/reset").size() == 1 && row(home, "SoloNet-Living-Room") != null
				&& !home.view(R.id.progressRestoring).isShown());

		// The click is answered before any refresh of the screen redraws the toggle from the
		// speaker's state, so the app first reads all of the reset network.
		home.await(home::idle);
		// 300 ms more of host time after idling lets the screen's last refresh draw before the
		// click.
		home.host.run(Duration.ofMillis(300));
		// After the warning the speaker's wifi turns "0" and the controls hide, and the toggle
		// must stay unchecked rather than be redrawn as on.
		home.view(R.id.toggleWifi).performClick();
		warned(home);
		home.await(() -> home.speaker.state.get("wifi").equals("0") && !home.view(R.id.linearWifiControls).isShown());
		assertFalse(((CompoundButton) home.view(R.id.toggleWifi)).isChecked());
	}

	/** Join tapped as the other network's form opens, before its service is bound: the form stays, nothing is sent. */
	@Test
	public void joinBeforeTheServiceIsBoundKeepsTheForm() {
		// Join is clicked before the service binds; 300 ms later the name field must still be
		// shown, so the form stayed open, and no wifi/set request may have been sent.
		openUnbound(home, new FragmentOtherNet());
		((EditText) home.view(R.id.editNetName)).setText("Office Net");
		home.view(R.id.btnJoin).performClick();
		home.host.run(Duration.ofMillis(300));
		assertTrue(home.view(R.id.editNetName).isShown());
		assertEquals(0, home.speaker.requests("/api/network/wifi/set").size());
	}

	/** A speaker whose settings hold no address (no DHCP) shows the address it reports. */
	@Test
	public void showsTheReportedAddressWhenTheSettingsHoldNone() {
		// With dhcp 0 the stored settings' address becomes empty, which the await on ZikmuOptions
		// confirms before the screen opens.
		home.speaker.set("dhcp", "0", "/api/network/wifi/get");
		home.await(() -> "".equals(ZikmuOptions.getInstance(home.host.app).getWifiSource().getIp()));
		open(home, new FragmentWifi());
		home.await(() -> row(home, "Home") != null && row(home, "Home").findViewById(R.id.textWifiNetworkSub) != null);
		// Even so, the row shows the address the speaker reports, 127.0.0.1.
		assertEquals("IP: 127.0.0.1", ((TextView) row(home, "Home").findViewById(R.id.textWifiNetworkSub)).getText().toString());
	}

	/** Opens the fragment in the activity's content, as the speaker's system screen does. */
	static void open(SpeakerHome home, Fragment fragment) {
		((FragmentActivity) home.host.activity()).getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, fragment).addToBackStack(null).commit();
		// 300 ms of host time lets the transaction commit and the fragment resume and bind its
		// service before the caller taps.
		home.host.run(Duration.ofMillis(300));
	}

	/**
	 * Opens the fragment as open does, up to its resume at once, as when a tap comes before the
	 * looper has run: its service is not bound until then.
	 */
	static void openUnbound(SpeakerHome home, Fragment fragment) {
		FragmentManager fm = ((FragmentActivity) home.host.activity()).getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
		// Runs the transaction at once without running the looper, so work the fragment posts on
		// resume, such as its binding, has not run yet.
		fm.executePendingTransactions();
	}

	/** The network list's row named ssid, or null. */
	static View row(SpeakerHome home, String ssid) {
		// Null while the list is not on screen; the loop is then skipped and null returned.
		ViewGroup list = (ViewGroup) home.view(R.id.listWifiNetworks);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			// An exact, case-sensitive match on the name; the first matching row wins.
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.textWifiNetwork);
			if (t.getText().toString().equals(ssid)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Continues past the warning that the change may cut the app's Wi-Fi link to the speaker. */
	static void warned(SpeakerHome home) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails at once if no warning is showing or its message differs, so every change is seen
		// to pass through the warning.
		assertTrue(dialog.isShowing());
		assertEquals(home.host.app.getString(R.string.title_dialog_wifi_warning), shadowMessage(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the request that the confirmation starts 300 ms of host time.
		home.host.run(Duration.ofMillis(300));
	}

	private static String shadowMessage(AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
	}
}
