/*
 * Runs the headphone's firmware update end to end against a FirmwareServer and a ZikHeadphone, on
 * phone and tablet. start() builds the server with a version, installs the headphone and launches
 * the app up to its synced home; the tests then drive the prompts and the system screen through
 * dialog buttons and view clicks. The app's install timer sleeps far longer than the 15 s wait
 * allows, so hurried() interrupts it once the headphone is done. Headphone fields set before start
 * choose each ending: a garbled packet, a corrupt file, a headphone that hangs or does not come
 * back, or an old version.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.rennobex.parrotaudiosuite.AppHost;
import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.stubs.FirmwareServer;
import com.rennobex.parrotaudiosuite.stubs.ShadowHeadphoneDevice;
import com.rennobex.parrotaudiosuite.stubs.ZikHeadphone;

/**
 * The headphone's firmware, from the start with the headphone and the firmware server: the online
 * check and its prompt, the update from the system screen to each of its endings, on phone and
 * tablet, and the update offered to a headphone below 1.10.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadphoneDevice.class)
public class FirmwareUpdateTest {

	private static final String TABLET = "sw600dp-w1024dp-h600dp-land";

	/** The server's firmware: 40 packets, the last one short. */
	private static final int SIZE = 39000;

	/**
	 * The version the update tests offer; firmwareTaken() also looks for the app's downloaded copy
	 * under this name.
	 */
	private static final String NEWER = "2.06";

	/**
	 * JUnit makes a new instance for each test, so each test gets a new headphone whose fields it
	 * may change.
	 */
	private final ZikHeadphone headphone = new ZikHeadphone();
	private FirmwareServer server;
	private AppHost host;

	@After
	public void stopServer() {
		// server is null when a test failed before start() built it.
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the server with the given version and the app with the headphone, up to its home. */
	private void start(Class<? extends Activity> home, String available) throws IOException, InterruptedException {
		// The server holds firmware for the given version, SIZE bytes long, built the way
		// ZikHeadphone builds it.
		server = new FirmwareServer(available, ZikHeadphone.firmware(available, SIZE));
		headphone.install();
		host = AppHost.launch();
		// Home is the phone's MenuActivity or the tablet's MainTabletActivity, and the check waits
		// for the app's options to be synced too.
		await(() -> ZikOptions.getInstance(host.app).isSync() && home.isInstance(host.activity()));
	}

	private void await(BooleanSupplier condition) throws InterruptedException {
		assertTrue(host.await(condition, Duration.ofSeconds(15)));
	}

	private View view(int id) {
		return host.activity().findViewById(id);
	}

	/** Whether the latest dialog shows with this text as its title or message. */
	private boolean dialogShows(int text) {
		// The latest dialog may be one already dismissed, so it must also be showing;
		// String.valueOf turns a missing title or message into a string, which can then be
		// compared instead of throwing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String shown = host.activity().getString(text);
		return dialog != null && dialog.isShowing() && (shown.equals(String.valueOf(shadowOf(dialog).getTitle()))
				|| shown.equals(String.valueOf(shadowOf(dialog).getMessage())));
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/**
	 * Puts off the install prompt, then opens the system screen, which shows the newer version,
	 * taps its version row and confirms the update.
	 */
	private void updateFromTheSystemScreen() throws InterruptedException {
		// The positive button of the new-software prompt is the one that puts the install off.
		await(() -> dialogShows(R.string.new_software_available));
		press(AlertDialog.BUTTON_POSITIVE);
		view(R.id.btnSettings).performClick();
		String available = host.app.getString(R.string.version) + " " + NEWER;
		// The row's view is absent until the system screen is built, so it is checked for null
		// first.
		await(() -> view(R.id.textVersionAvailable) != null
				&& available.equals(((TextView) view(R.id.textVersionAvailable)).getText().toString()));
		view(R.id.linearVerionAvailable).performClick();
		// Asserted at once rather than awaited: the click on the row shows the confirmation dialog
		// on the spot.
		assertTrue(dialogShows(R.string.title_dialog_update_zik));
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Once the app's install timer runs and the headphone is done (ready), wakes the timer (100
	 * steps of 450 ms) from its sleeps, ten steps a call; whether the condition holds.
	 */
	private static boolean hurried(BooleanSupplier ready, BooleanSupplier condition) {
		// Read through reflection on every call; null while no install timer runs, and then no
		// interrupt is sent.
		Thread timer = ReflectionHelpers.getField(Connector.getInstance(), "timerZikUpdate");
		// Without these interrupts the timer would take 100 × 450 ms = 45 s, past the 15 s wait;
		// ten interrupts a call, with await calling again, end it in about ten calls.
		for (int i = 0; i < 10 && timer != null && ready.getAsBoolean(); i++) {
			timer.interrupt();
			// The 2 ms pause lets the timer reach its next sleep before the next interrupt.
			LockSupport.parkNanos(2000000);
		}
		return condition.getAsBoolean();
	}

	/** Whether the headphone has taken the firmware: the app has deleted its copy on the OK. */
	private boolean firmwareTaken() {
		// The copy's name is the version plus .plf in the app's files directory, here 2.06.plf.
		return !new File(host.app.getFilesDir(), NEWER + ".plf").exists();
	}

	/**
	 * A version like the headphone's raises no prompt; a newer one does, and once put off with
	 * "later" it is not offered again when the headphone comes back.
	 */
	@Test
	public void checkOffersANewerVersionAndLaterRemembersIt() throws Exception {
		start(MenuActivity.class, headphone.version);
		// The first check after start; the extra second lets any late prompt show before the null
		// assertion.
		await(() -> server.checks() == 1);
		host.run(Duration.ofSeconds(1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		server.setVersion(NEWER, ZikHeadphone.firmware(NEWER, SIZE));
		// The restart makes the app connect and check again, the second check, now finding 2.06.
		headphone.restart();
		await(() -> dialogShows(R.string.new_software_available));
		press(AlertDialog.BUTTON_POSITIVE);
		headphone.restart();
		// A third check after another restart: the update is recorded as available, yet the latest
		// dialog, the one put off, must not be showing again.
		await(() -> server.checks() == 3 && NEWER.equals(ZikOptions.getInstance(host.app).getAvailableUpdate()));
		host.run(Duration.ofSeconds(1));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * The whole update: download, upload (one packet garbled on the way, resent from the
	 * headphone's NAK), install, and the headphone back with the new version.
	 */
	private void updateRunsToSuccess(Class<? extends Activity> home, int garbled) throws Exception {
		start(home, NEWER);
		// Set after start and before the upload: 2 on the phone and 0, the first packet, on the
		// tablet.
		headphone.garbledPacket = garbled;
		updateFromTheSystemScreen();
		await(() -> dialogShows(R.string.the_installation_was_successful));
		assertEquals(NEWER, headphone.version);
		// The version must be new both on the headphone and in the app's stored options.
		assertEquals(NEWER, ZikOptions.getInstance(host.app).getSoftwareVersion());
	}

	/** On the phone the update screen stays: its rows have shown the transfer and installation. */
	@Test
	public void phoneUpdateRunsToSuccess() throws Exception {
		updateRunsToSuccess(MenuActivity.class, 2);
		assertEquals(100, ((ProgressBar) view(R.id.progressBarTransfer)).getProgress());
		assertEquals(View.VISIBLE, view(R.id.linearUpdateInstallation).getVisibility());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletUpdateRunsToSuccess() throws Exception {
		updateRunsToSuccess(MainTabletActivity.class, 0);
	}

	/** A corrupt file on the server: the headphone refuses it (KO) and the failure shows. */
	private void refusedFirmwareShowsTheFailure(Class<? extends Activity> home) throws Exception {
		start(home, NEWER);
		byte[] corrupt = ZikHeadphone.firmware(NEWER, SIZE);
		// Flips the lowest bit of byte 19500 (SIZE / 2), so the file keeps the same version and
		// length but the headphone refuses it.
		corrupt[SIZE / 2] ^= 1;
		server.setVersion(NEWER, corrupt);
		updateFromTheSystemScreen();
		await(() -> dialogShows(R.string.the_installation_failed));
		// The headphone keeps its version from before the update.
		assertEquals("2.05", headphone.version);
	}

	@Test
	public void phoneRefusedFirmwareShowsTheFailure() throws Exception {
		refusedFirmwareShowsTheFailure(MenuActivity.class);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletRefusedFirmwareShowsTheFailure() throws Exception {
		refusedFirmwareShowsTheFailure(MainTabletActivity.class);
	}

	/** A headphone that hangs after the update, link kept: the app asks to remove its battery. */
	@Test
	public void phoneHangingHeadphoneAsksToRemoveTheBattery() throws Exception {
		// Set before start: the headphone takes the firmware but neither restarts nor drops the
		// link.
		headphone.restartsAfterUpdate = false;
		start(MenuActivity.class, NEWER);
		updateFromTheSystemScreen();
		// The timer is hurried only once the firmware file is gone, that is once the headphone has
		// taken it.
		await(() -> hurried(this::firmwareTaken, () -> host.activity() instanceof RemoveBatteryActivity));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletHangingHeadphoneAsksToRemoveTheBattery() throws Exception {
		headphone.restartsAfterUpdate = false;
		start(MainTabletActivity.class, NEWER);
		updateFromTheSystemScreen();
		await(() -> hurried(this::firmwareTaken, () -> {
			// On the tablet the request shows as a fragment found by its tag, not as a new
			// activity.
			Fragment dialog = ((FragmentActivity) host.activity()).getSupportFragmentManager().findFragmentByTag("fragment_remove_battery");
			return dialog != null && dialog.isVisible();
		}));
	}

	/** A headphone that restarts after the update but does not come back: "reconnect it". */
	private void headphoneNotBackAsksToReconnectIt(Class<? extends Activity> home) throws Exception {
		headphone.comesBack = false;
		start(home, NEWER);
		updateFromTheSystemScreen();
		// Here the timer is hurried only once the link is lost, since the headphone restarts and
		// stays away.
		await(() -> hurried(() -> !Connector.getInstance().isConnected(),
				() -> dialogShows(R.string.the_installation_was_successful_reconnect_it)));
	}

	@Test
	public void phoneHeadphoneNotBackAsksToReconnectIt() throws Exception {
		headphoneNotBackAsksToReconnectIt(MenuActivity.class);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletHeadphoneNotBackAsksToReconnectIt() throws Exception {
		headphoneNotBackAsksToReconnectIt(MainTabletActivity.class);
	}

	/**
	 * A reply that comes cut short during the upload is taken as the link's loss: the link's reader
	 * ends, without an error.
	 */
	@Test
	public void shortReplyDuringTheUploadEndsTheLinkQuietly() throws Exception {
		headphone.restartsAfterUpdate = false;
		start(MenuActivity.class, NEWER);
		updateFromTheSystemScreen();
		// The short reply is sent only once the upload runs, so it reaches the app during the
		// update.
		await(() -> Connector.getInstance().isFirmwareUpdating());
		Object link = ReflectionHelpers.getField(headphone, "link");
		Thread reader = ReflectionHelpers.getField(link, "reader");
		List<Throwable> errors = new CopyOnWriteArrayList<Throwable>();
		// Any exception the reader thread throws and does not catch is collected here instead of
		// reaching the default handler.
		reader.setUncaughtExceptionHandler((thread, e) -> errors.add(e));
		BlockingQueue<Object> messages = ReflectionHelpers.getField(link, "messages");
		// Put straight into the link's message queue, as if it came from the headphone.
		messages.add(new byte[] { 0, 12, (byte) 0x80, 1, 1 });
		assertTrue(headphone.awaitLetGo(Duration.ofSeconds(5)));
		// An empty list prints as "[]": the reader ended without an uncaught exception.
		assertEquals("[]", errors.toString());
	}

	/**
	 * Below firmware 1.10 the app asks for an update; with one on the server, "install" runs it
	 * (on the tablet through the system section and the update dialog).
	 */
	@Test
	@Config(qualifiers = TABLET)
	public void oldFirmwarePromptInstallsTheUpdate() throws Exception {
		// Below 1.10, so the app shows its firmware-required prompt instead of the home screen's
		// usual use.
		headphone.version = "1.07";
		start(MainTabletActivity.class, "1.10");
		// The prompt must wait for the server's 1.10 to be known, so that install has an update to
		// run.
		await(() -> dialogShows(R.string.sorry_app_requires_zik_firmware_1_10) && ZikOptions.getInstance(host.app).getAvailableUpdate() != null);
		// The negative button is the prompt's install; the test then expects the success dialog
		// and the headphone at 1.10.
		press(AlertDialog.BUTTON_NEGATIVE);
		await(() -> dialogShows(R.string.the_installation_was_successful));
		assertEquals("1.10", headphone.version);
	}
}
