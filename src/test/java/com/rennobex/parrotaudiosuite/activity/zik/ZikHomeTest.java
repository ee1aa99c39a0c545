/*
 * Drives the headphone's home screen under Robolectric against a simulated headphone: each test
 * installs ZikHeadphone, launches the app through AppHost, and waits on conditions that read both
 * the headphone's fields and the screen's views. Most checks are written once as a private helper
 * that takes the expected home activity class. Each then runs twice: as MenuActivity on the
 * default phone configuration, and as MainTabletActivity under the TABLET qualifier. Actions are
 * simulated touches or menu clicks, and their results are polled through await with a ten second
 * limit, since the screen follows the headphone's answers rather than the tap itself.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.rennobex.parrotaudiosuite.AppHost;
import com.rennobex.parrotaudiosuite.activity.ChooseActivityPort;
import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.bluetooth.BTManager;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.bluetooth.Protocol;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.stubs.ShadowHeadphoneDevice;
import com.rennobex.parrotaudiosuite.stubs.ZikHeadphone;

/**
 * The headphone's home screen, from the start with the headphone present: its dashboard, its
 * four toggles, the battery notify and the menu, on phone and tablet; then the firmware gate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadphoneDevice.class)
public class ZikHomeTest {

	/**
	 * Robolectric resource qualifiers for a smallest width of 600dp, a 1024 by 600dp screen and
	 * landscape, under which the app's home is MainTabletActivity.
	 */
	private static final String TABLET = "sw600dp-w1024dp-h600dp-land";

	/**
	 * Its public fields are both the headphone's state, read by showsHeadphone, and knobs a test
	 * sets before or during a run, such as version or soundEffect; JUnit builds a new instance per
	 * test, so each test starts from its defaults.
	 */
	private final ZikHeadphone headphone = new ZikHeadphone();
	private AppHost host;

	/**
	 * Starts the app with the headphone and waits until it has read the headphone's state and its
	 * home screen shows it.
	 */
	private void start(Class<? extends Activity> home) throws InterruptedException {
		// Installed before the launch, so the headphone is present from the app's first moment.
		headphone.install();
		host = AppHost.launch();
		// isSync alone is not enough: the wait also requires the expected home class, so a phone
		// run ending on the tablet home fails, and views matching the headphone, so later
		// assertions never read a screen still showing defaults.
		await(() -> ZikOptions.getInstance(host.app).isSync() && home.isInstance(host.activity()) && showsHeadphone());
	}

	private void await(BooleanSupplier condition) throws InterruptedException {
		// A condition still false after ten seconds fails with a bare assertion error, so the line
		// of the failing await is the only clue to which step stalled.
		assertTrue(host.await(condition, Duration.ofSeconds(10)));
	}

	/** The title is the headphone's name and the toggles show its state (Lou Reed locks two). */
	private boolean showsHeadphone() {
		// specificMode overrides the other two flags on screen: with specificMode true,
		// soundEffect false and equalizer true, the screen must show sound effect checked and
		// equalizer unchecked.
		return headphone.friendlyName.equals(((TextView) view(R.id.leftTitle)).getText().toString())
				&& checked(R.id.toggleLouReed) == headphone.specificMode
				&& checked(R.id.toggleNoiseCancellation) == headphone.noiseCancellation
				&& checked(R.id.toggleSoundEffect) == (headphone.soundEffect || headphone.specificMode)
				&& checked(R.id.toggleEqualizer) == (headphone.equalizer && !headphone.specificMode);
	}

	private View view(int id) {
		// Always looks in the current activity, so the same id resolves to the phone or the tablet
		// layout's view depending on which home is showing.
		return host.activity().findViewById(id);
	}

	private boolean checked(int id) {
		return ((ToggleButton) view(id)).isChecked();
	}

	/** A finger pressed and lifted on the toggle; the screen reads it in onTouchEvent. */
	private void toggle(int id) throws InterruptedException {
		// Taken before every tap, so two toggles in a row are always at least 250 ms apart.
		Thread.sleep(250); // a toggle takes one change per 200 ms
		View toggle = view(id);
		// Coordinates are relative to the toggle, at its centre, so the touch lands inside it
		// whatever its size.
		float x = toggle.getWidth() / 2f, y = toggle.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Both events share the down time; the up comes 50 ms later, making a short press.
		host.touch(toggle, MotionEvent.ACTION_DOWN, now, now, x, y);
		host.touch(toggle, MotionEvent.ACTION_UP, now, now + 50, x, y);
	}

	/** The battery icon: the button's left image on phone, imgBattery on tablet. */
	private Bitmap batteryIcon() {
		View battery = view(R.id.btnBattery);
		if (battery instanceof TextView) {
			// Index 0 of getCompoundDrawables is the left one of left, top, right and bottom.
			return ((BitmapDrawable) ((TextView) battery).getCompoundDrawables()[0]).getBitmap();
		}
		return ((BitmapDrawable) ((ImageView) view(R.id.imgBattery)).getDrawable()).getBitmap();
	}

	/** Pixels drawn in the icon's middle column (the gauge is cleared above the level). */
	private static int drawn(Bitmap icon) {
		int drawn = 0;
		for (int y = 0; y < icon.getHeight(); y++) {
			// Only the centre column is sampled and any non-zero ARGB value counts, so only fully
			// transparent pixels are undrawn: a gauge drawn over the whole height returns
			// getHeight().
			drawn += icon.getPixel(icon.getWidth() / 2, y) != 0 ? 1 : 0;
		}
		return drawn;
	}

	/** Whether the icon's bottom is that of the icon in use (not attention, not charging). */
	private boolean inUse(Bitmap icon) {
		// Decodes the full in-use resource on each call and compares one pixel, the bottom of the
		// centre column, which clearing above the level leaves in place at any level.
		Bitmap full = BitmapFactory.decodeResource(host.activity().getResources(), R.drawable.icon_battery_use_100);
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() - 1) == full.getPixel(full.getWidth() / 2, full.getHeight() - 1);
	}

	private void dashboardShowsNameConnectionAndBattery(Class<? extends Activity> home) throws InterruptedException {
		start(home);
		// The enabled right title stands for the connection in this check.
		assertTrue(view(R.id.rightTitle).isEnabled());
		// Polled rather than asserted, since the icon may be replaced after the home first shows
		// the headphone.
		await(() -> inUse(batteryIcon()));
		// Fewer drawn pixels than the icon's height means part of the gauge is cleared, so the
		// shown level is below full.
		assertTrue(drawn(batteryIcon()) < batteryIcon().getHeight());
	}

	@Test
	public void phoneDashboardShowsNameConnectionAndBattery() throws InterruptedException {
		dashboardShowsNameConnectionAndBattery(MenuActivity.class);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletDashboardShowsNameConnectionAndBattery() throws InterruptedException {
		dashboardShowsNameConnectionAndBattery(MainTabletActivity.class);
	}

	/** Each toggle changes the headphone, and the dashboard shows the headphone's answer. */
	private void togglesChangeTheHeadphone(Class<? extends Activity> home) throws InterruptedException {
		start(home);
		toggle(R.id.toggleNoiseCancellation);
		// Noise cancellation starts on in the headphone's defaults, so one tap turns it off; sound
		// effect, equalizer and specificMode start off and turn on.
		await(() -> !headphone.noiseCancellation && showsHeadphone());
		toggle(R.id.toggleSoundEffect);
		await(() -> headphone.soundEffect && showsHeadphone());
		toggle(R.id.toggleEqualizer);
		await(() -> headphone.equalizer && showsHeadphone());
		toggle(R.id.toggleLouReed);
		// With specificMode on, showsHeadphone expects sound effect checked and equalizer
		// unchecked, whatever their own flags.
		await(() -> headphone.specificMode && showsHeadphone());
		// The equalizer is disabled as well as unchecked while specificMode is on.
		assertFalse(view(R.id.toggleEqualizer).isEnabled());
		// Written straight into the simulated headphone, not through the app, so the next step
		// checks that the screen follows the headphone rather than the state it last showed.
		headphone.soundEffect = false; // changed on the headphone meanwhile
		toggle(R.id.toggleLouReed);
		// Once specificMode is off, the sound-effect toggle must show the headphone's false, not
		// the checked state it showed under specificMode.
		await(() -> !headphone.specificMode && !checked(R.id.toggleSoundEffect) && showsHeadphone());
	}

	@Test
	public void phoneTogglesChangeTheHeadphone() throws InterruptedException {
		togglesChangeTheHeadphone(MenuActivity.class);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletTogglesChangeTheHeadphone() throws InterruptedException {
		togglesChangeTheHeadphone(MainTabletActivity.class);
	}

	private void batteryNotifyRefreshesTheIcon(Class<? extends Activity> home) throws InterruptedException {
		start(home);
		await(() -> inUse(batteryIcon()));
		// Pixel count at the starting level, the baseline for the drop to 20 below.
		int at80 = drawn(batteryIcon());
		// Charging swaps the icon variant, so inUse turns false while the level is unchanged.
		headphone.setBattery("charging", 80);
		await(() -> !inUse(batteryIcon()));
		headphone.setBattery("in_use", 20);
		// Back in use at 20, the gauge must draw fewer pixels than at the start; a starting level
		// at or below 20 would keep this wait from ever passing.
		await(() -> inUse(batteryIcon()) && drawn(batteryIcon()) < at80);
	}

	@Test
	public void phoneBatteryNotifyRefreshesTheIcon() throws InterruptedException {
		batteryNotifyRefreshesTheIcon(MenuActivity.class);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletBatteryNotifyRefreshesTheIcon() throws InterruptedException {
		batteryNotifyRefreshesTheIcon(MainTabletActivity.class);
	}

	@Test
	public void menuChangeDeviceOpensTheChooser() throws InterruptedException {
		start(MenuActivity.class);
		// Robolectric's shadow hands the item straight to the activity's menu handling; no menu
		// has to be opened first.
		shadowOf(host.activity()).clickMenuItem(R.id.menuChangeDevice);
		// The chooser replaces the home as the current activity.
		await(() -> host.activity() instanceof ChooseActivityPort);
	}

	private void menuQuitStopsTheService(Class<? extends Activity> home) throws InterruptedException {
		start(home);
		shadowOf(host.activity()).clickMenuItem(R.id.menuQuit);
		// host.service becomes null once the app's service has stopped; the headphone itself must
		// then report within five seconds that it was let go.
		await(() -> host.service == null);
		assertTrue(headphone.awaitLetGo(Duration.ofSeconds(5)));
	}

	@Test
	public void phoneMenuQuitStopsTheService() throws InterruptedException {
		menuQuitStopsTheService(MenuActivity.class);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletMenuQuitStopsTheService() throws InterruptedException {
		menuQuitStopsTheService(MainTabletActivity.class);
	}

	/**
	 * The link's own reconnect opens a new link to the headphone; a link dropped is down at once,
	 * before its reader has seen its end: nothing is written to it and it has no address.
	 */
	@Test
	public void reconnectOpensANewLinkAndADroppedLinkIsDownAtOnce() throws InterruptedException {
		start(MenuActivity.class);
		// mBt is private in Connector and read by reflection, so renaming that field breaks this
		// test at run time, not at compile time.
		BTManager bt = ReflectionHelpers.getField(Connector.getInstance(), "mBt");
		bt.reconnect();
		// Waits for both the link having a device and the Connector reporting itself connected.
		await(() -> bt.getDevice() != null && Connector.getInstance().isConnected());
		// Holding the link's lock keeps its reader from reporting the end meanwhile.
		synchronized (bt) {
			bt.disconnect();
			// Sent after the drop, still inside the lock: it must neither throw nor reach the
			// headphone.
			bt.send(Protocol.getRequestZik("/api/system/battery/get"));
			assertNull(bt.getDeviceAddress());
		}
		// Outside the lock, the reader can finish and the headphone can see the link released.
		assertTrue(headphone.awaitLetGo(Duration.ofSeconds(5)));
	}

	/** Below firmware 1.10 an update is asked for; below 1.08 Lou Reed is refused, with a dialog. */
	@Test
	public void oldFirmwareAsksForAnUpdateAndRefusesLouReed() throws InterruptedException {
		// Set before start, so the app sees 1.07 from its first sync.
		headphone.version = "1.07";
		start(MenuActivity.class);
		// 1.07 is below 1.10, so the update dialog appears without any tap.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(host.activity().getString(R.string.sorry_app_requires_zik_firmware_1_10), dialogMessage());
		// 1.07 is also below 1.08: the tap raises a second dialog, which becomes the latest, while
		// the toggle and the headphone both stay off.
		toggle(R.id.toggleLouReed);
		assertEquals(host.activity().getString(R.string.text_dialog_version_not_allow), dialogMessage());
		assertFalse(checked(R.id.toggleLouReed));
		assertFalse(headphone.specificMode);
	}

	private static String dialogMessage() {
		// Reads only the newest dialog ShadowAlertDialog recorded, so the update message has to be
		// checked before the tap adds the next one.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
