/*
 * Drives the speaker's system settings through the SpeakerHome rule. Each test sets a value on the
 * speaker's state, taps through the screens, then waits on home.await until the screen or the
 * speaker's state shows the result, since the answers arrive asynchronously. The phone test
 * renames the speaker, switches automatic update on and installs 2.02.00 over 2.01.10. The tablet
 * test installs the same update in a dialog fragment that progress() finds by its tag, and another
 * test taps before the screen's service is bound. A firmware too old for the update sends both the
 * speaker's prompt and the version row to the help desk page, which lastUrl() reads back.
 */
package com.rennobex.parrotaudiosuite.fragments.zikmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.rennobex.parrotaudiosuite.ShadowTextToast;
import com.rennobex.parrotaudiosuite.SpeakerHome;
import com.rennobex.parrotaudiosuite.activity.R;

/**
 * The speaker's settings on a phone: its name, automatic update, versions and the update's install.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTextToast.class)
public class FragmentSystemTest {

	/**
	 * A JUnit rule, so every test starts with a fresh home and speaker and no state carries over
	 * between tests.
	 */
	@Rule
	public final SpeakerHome home = new SpeakerHome();

	@Test
	public void renamesSetsAutoUpdateAndInstallsTheUpdate() {
		home.speaker.set("update", "2.02.00", "/api/system/software/update/get");
		home.tap(R.id.btnSystem);
		// 2.01.10 is the speaker's own version before the install, so both rows must be filled
		// before any tap relies on them.
		home.await(() -> "2.02.00".equals(home.text(R.id.textVersionAvailable)) && "2.01.10".equals(home.text(R.id.textVersionFirmware)));

		// Three characters are refused with a toast and nothing is sent; only the seven-character
		// name reaches the speaker's state.
		enter("Kit");
		assertEquals(home.host.app.getString(R.string.less_5_characters), ShadowToast.getTextOfLatestToast());
		enter("Kitchen");
		home.await(() -> "Kitchen".equals(home.speaker.state.get("name")));

		home.tap(R.id.toggleAutoUpdate);
		home.await(() -> "1".equals(home.speaker.state.get("automatic")));

		// Confirms the install in the dialog the version row opens; a progress above 0 shows the
		// upload has begun.
		home.tap(R.id.linearVerionAvailable);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		home.await(() -> home.view(R.id.progressBar) != null && ((ProgressBar) home.view(R.id.progressBar)).getProgress() > 0);
		assertEquals(home.host.app.getString(R.string.updating_firmware) + " 2.02.00", home.text(R.id.textStep));
		// The install ends when the speaker reports 2.02.00 and the up-to-date dialog shows; its
		// positive button is clicked before the rows are checked.
		home.await(() -> "2.02.00".equals(home.speaker.state.get("version")) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.host.app.getString(R.string.firmware_is_up_to_date), shadowOf(done).getTitle().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The new version and the update's end are two answers, in either order.
		home.await(() -> "2.02.00".equals(home.text(R.id.textVersionFirmware))
				&& home.host.app.getString(R.string.firmware_is_up_to_date).equals(home.text(R.id.textLabelVersionAvailable)));
	}

	/** The automatic update tapped as the settings open, before their service is bound: the speaker's setting stays. */
	@Test
	public void autoUpdateBeforeTheServiceIsBoundSendsNothing() {
		// openUnbound resumes the fragment without running the looper, so the click lands before
		// the service binds: the toggle must fall back to unchecked and no automatic/set request
		// may reach the speaker.
		FragmentWifiTest.openUnbound(home, new FragmentSystem());
		home.view(R.id.toggleAutoUpdate).performClick();
		home.await(() -> !((ToggleButton) home.view(R.id.toggleAutoUpdate)).isChecked());
		assertEquals(0, home.speaker.requests("/api/system/software/update/automatic/set").size());
	}

	@Test
	@Config(qualifiers = SpeakerHome.TABLET)
	public void tabletInstallsTheUpdateInItsDialog() {
		// The tablet opens the settings from lineSystem rather than btnSystem, and shows the
		// install's bar in a dialog fragment instead of on the screen.
		home.speaker.set("update", "2.02.00", "/api/system/software/update/get");
		home.tap(R.id.lineSystem);
		home.await(() -> "2.02.00".equals(home.text(R.id.textVersionAvailable)));
		home.tap(R.id.linearVerionAvailable);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		home.await(() -> progress() != null && progress().getProgress() > 0);
		// progress() turning null means the install dialog has closed, which leaves the up-to-date
		// alert as the latest dialog.
		home.await(() -> "2.02.00".equals(home.speaker.state.get("version")) && progress() == null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(done.isShowing());
		assertEquals(home.host.app.getString(R.string.firmware_is_up_to_date), shadowOf(done).getTitle().toString());
		home.await(() -> "2.02.00".equals(home.text(R.id.textVersionFirmware)));
	}

	/** The firmware too old to take an update: the speaker's dialog and the version row open the help desk. */
	@Test
	public void oldFirmwareLeadsToTheHelpDesk() {
		home.speaker.set("update", "2.02.00", "/api/system/software/update/get");
		home.speaker.set("version", "2.00.01", "/api/system/software/version/get");
		// No tap is needed: setting the speaker's version below the update's reach makes the app
		// show the update_zikmu prompt by itself.
		home.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(home.host.app.getString(R.string.update_zikmu), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		home.await(() -> home.host.app.getString(R.string.url_helpdesk_zikmu).equals(lastUrl()));
		// Back leaves the help page; the wait for a non-zero width makes sure btnSystem is laid
		// out again before it is tapped.
		home.host.activity().onBackPressed();
		home.await(() -> home.view(R.id.btnSystem) != null && home.view(R.id.btnSystem).getWidth() > 0);
		home.tap(R.id.btnSystem);
		home.await(() -> "2.00.01".equals(home.text(R.id.textVersionFirmware)));
		// With 2.00.01 installed, the version row opens the help desk instead of the install
		// dialog.
		home.tap(R.id.linearVerionAvailable);
		home.await(() -> home.host.app.getString(R.string.url_helpdesk_zikmu).equals(lastUrl()));
	}

	/** The tablet's install dialog's bar, while it shows. */
	private ProgressBar progress() {
		// Null until the dialog is added, again once it is gone, and also while its view is not
		// yet created.
		DialogFragment dialog = (DialogFragment) ((FragmentActivity) home.host.activity()).getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
		return dialog == null || dialog.getView() == null ? null : (ProgressBar) dialog.getView().findViewById(R.id.progressBar);
	}

	private String lastUrl() {
		// Null while no web view is on screen, so the awaits keep polling instead of throwing.
		WebView page = (WebView) home.view(R.id.webView);
		return page == null ? null : shadowOf(page).getLastLoadedUrl();
	}

	/** Types the name and presses Enter. */
	private void enter(String name) {
		EditText field = (EditText) home.view(R.id.editBluetoothName);
		field.setText(name);
		field.requestFocus();
		// Sets the shadow activity's current focus to the field, so the field counts as focused
		// when the key arrives.
		shadowOf(home.host.activity()).setCurrentFocus(field);
		// Only the key-down of Enter is sent; the 100 ms of host time that follows lets the
		// rename's handling run.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		home.host.run(java.time.Duration.ofMillis(100));
	}
}
