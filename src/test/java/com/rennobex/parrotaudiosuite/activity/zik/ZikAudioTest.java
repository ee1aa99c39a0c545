/*
 * Opens each of the headphone's audio screens from its connected home screen and drives them with
 * clicks, touches and swipes, on phone and tablet. open() installs a ZikHeadphone, launches the
 * app, waits for sync and an enabled right title, and opens the screen by its phone button or
 * tablet menu row. Tests then wait until the headphone's fields and the shown views agree: preset
 * and band values, room and angle, battery, pager position. Touches go to the activity's window
 * through AppHost, so views handle them as they would a finger's.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.rennobex.parrotaudiosuite.AppHost;
import com.rennobex.parrotaudiosuite.ShadowTextToast;
import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.stubs.ShadowHeadphoneDevice;
import com.rennobex.parrotaudiosuite.stubs.ZikHeadphone;
import com.rennobex.parrotaudiosuite.ui.AConcertHall;
import com.rennobex.parrotaudiosuite.ui.EQBar;
import com.rennobex.parrotaudiosuite.util.AppConfig;

/**
 * The headphone's audio screens, each opened from its home screen with the headphone present:
 * equalizer, concert hall effect, battery, tuned mode pages and noise cancellation page, on phone
 * and tablet where their code differs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowHeadphoneDevice.class, ShadowTextToast.class })
public class ZikAudioTest {

	private static final String TABLET = "sw600dp-w1024dp-h600dp-land";

	// A new headphone for each test; tests set its fields such as version or specificMode before
	// open().
	private final ZikHeadphone headphone = new ZikHeadphone();
	private AppHost host;

	/**
	 * Starts the app with the headphone, waits until its home screen is connected, and opens a
	 * screen from it: with its button on phone, its menu row on tablet (0 to stay home).
	 */
	private void open(int button, int row) throws InterruptedException {
		headphone.install();
		host = AppHost.launch();
		// The right title is present and enabled once the home screen is connected, and sync must
		// be done too.
		await(() -> ZikOptions.getInstance(host.app).isSync() && view(R.id.rightTitle) != null && view(R.id.rightTitle).isEnabled());
		// 0 for the chosen form skips the click, so the test stays on the home screen.
		int id = AppConfig.isTablet(host.app) ? row : button;
		if (id != 0) {
			view(id).performClick();
		}
		// One second of app time for the opened screen to appear and lay out.
		host.run(Duration.ofSeconds(1));
	}

	private void await(BooleanSupplier condition) throws InterruptedException {
		assertTrue(host.await(condition, Duration.ofSeconds(10)));
	}

	private View view(int id) {
		return host.activity().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private String string(int id) {
		return host.app.getString(id);
	}

	/** A touch at x, y of the view, given to the activity's window as a finger's is. */
	private void touch(View v, int action, double x, double y) {
		// Down time and event time are the same, which is enough for single DOWN, MOVE and UP
		// touches.
		long now = SystemClock.uptimeMillis();
		host.touch(v, action, now, now, (float) x, (float) y);
	}

	private EQBar bar(int n) {
		// n runs from 1 to 7; 0 or 8 throws on the array index.
		return (EQBar) view(new int[] { R.id.seekEQBar1, R.id.seekEQBar2, R.id.seekEQBar3, R.id.seekEQBar4,
				R.id.seekEQBar5, R.id.seekEQBar6, R.id.seekEQBar7 }[n - 1]);
	}

	/** Drags the first band to its top, +12. */
	private void dragFirstBandUp() {
		// y 1 is near the bar's top, where the band reaches +12; DOWN and UP fall at the same
		// point.
		touch(bar(1), MotionEvent.ACTION_DOWN, bar(1).getWidth() / 2, 1);
		touch(bar(1), MotionEvent.ACTION_UP, bar(1).getWidth() / 2, 1);
	}

	private void equalizerStepsPresetsSetsBandsAndRestores() throws InterruptedException {
		open(R.id.btnEqualizer, R.id.lineEqualizer);
		// Before any change the headphone reports its Vocal preset, with band 3 at 2.
		await(() -> string(R.string.eq_parametric_name_vocal).equals(text(R.id.textEQ)) && bar(3).getProgres() == 2); // the headphone's Vocal
		dragFirstBandUp(); // the equalizer is off: the drag turns it on first
		await(() -> headphone.equalizer && headphone.presetValues[0][0] == 12 && view(R.id.btnModified).getVisibility() == View.VISIBLE);
		view(R.id.btnModified).performClick();
		// The Modified button restores the preset: band 1 goes back from 12 to the preset's -3 on
		// both the headphone and the bar, and the button hides.
		await(() -> headphone.presetValues[0][0] == -3 && bar(1).getProgres() == -3 && view(R.id.btnModified).getVisibility() == View.GONE);
		// Stepping left from preset 0 wraps to 6, User, and stepping right from 6 wraps to 0.
		view(R.id.btnLeftEQ).performClick(); // from the first preset to the last
		await(() -> headphone.presetId == 6 && string(R.string.eq_parametric_name_user).equals(text(R.id.textEQ)));
		view(R.id.btnRightEQ).performClick(); // from the last preset to the first
		await(() -> headphone.presetId == 0);
		view(R.id.btnRightEQ).performClick();
		// Preset 1, Pop, brings its own values: band 1 at 2 and band 7 at 3.
		await(() -> headphone.presetId == 1 && string(R.string.eq_parametric_name_pop).equals(text(R.id.textEQ))
				&& bar(1).getProgres() == 2 && bar(7).getProgres() == 3);
	}

	@Test
	public void phoneEqualizerStepsPresetsSetsBandsAndRestores() throws InterruptedException {
		equalizerStepsPresetsSetsBandsAndRestores();
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletEqualizerStepsPresetsSetsBandsAndRestores() throws InterruptedException {
		equalizerStepsPresetsSetsBandsAndRestores();
	}

	/** Opened with the phone turned, the equalizer (its own theme, no title) takes a drag. */
	@Test
	public void phoneEqualizerInLandscapeTakesADrag() throws InterruptedException {
		open(0, 0);
		// "+land" changes only the orientation of the current qualifiers, and the screen opened
		// next takes it.
		RuntimeEnvironment.setQualifiers("+land"); // the home screen stays in portrait
		view(R.id.btnEqualizer).performClick();
		// A positive bar height means the screen is laid out, so the drag's coordinates land on
		// the bar.
		await(() -> host.activity() instanceof EqualizerActivity && view(R.id.leftTitle) == null && bar(3).getProgres() == 2 && bar(1).getHeight() > 0);
		dragFirstBandUp();
		await(() -> headphone.presetValues[0][0] == 12);
	}

	/** Below firmware 1.08 a drag writes whole values into the User preset, the others copied. */
	@Test
	public void oldFirmwareDragWritesWholeValuesIntoTheUserPreset() throws InterruptedException {
		headphone.version = "1.07";
		open(R.id.btnEqualizer, 0);
		// The band label shows once the screen is built for the old firmware.
		await(() -> string(R.string.label_band_1_eq).equals(text(R.id.labelBar1)));
		dragFirstBandUp();
		await(() -> headphone.presetId == 6 && headphone.presetValues[6][0] == 12);
		// Band 1 takes 12 and the other six keep the values copied in.
		assertArrayEquals(new float[] { 12, -1, 2, 4, 3, 1, 0 }, headphone.presetValues[6], 0);
	}

	/** From firmware 1.08 a bar lifted at once after a drag keeps its quarter step. */
	@Test
	public void quarterStepLiftedAtOnceIsKept() throws InterruptedException {
		open(R.id.btnEqualizer, 0);
		await(() -> string(R.string.eq_parametric_name_vocal).equals(text(R.id.textEQ)) && bar(6).getHeight() > 0);
		EQBar bar = bar(6);
		// The head's travel is the bar's height less the head's own height.
		float range = bar.getHeight() - (Float) ReflectionHelpers.getField(bar, "mHeadHeight");
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, 1); // sent at once
		// With +12 at the top and 24 steps over the travel, 19.25/24 of the way down gives 12 -
		// 19.25 = -7.25.
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2, range * 19.25 / 24); // -7.25, within 300 ms
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2, range * 19.25 / 24);
		// Compared exactly: the quarter step must reach the headphone and stay on the bar without
		// rounding.
		await(() -> headphone.presetValues[0][5] == -7.25f && bar.getProgres() == -7.25f);
	}

	/** Drags the right handle from where it is to the given angle and lets go. */
	private void dragHandle(int degrees) {
		AConcertHall control = (AConcertHall) view(R.id.controlSoundEffect);
		float x = ReflectionHelpers.getField(control, "scaleLineStartX");
		float y = ReflectionHelpers.getField(control, "scaleLineStartY");
		// The touch lands 20 pixels beyond the circle's radius, on the right handle.
		float r = (Float) ReflectionHelpers.getField(control, "circleRadius") + 20;
		// The handle lies at half the angle, clockwise from straight up around the scale's start:
		// at 120°, 60° gives x + 0.866 r, y - 0.5 r.
		double from = Math.toRadians(control.getDegree() / 2), to = Math.toRadians(degrees / 2);
		touch(control, MotionEvent.ACTION_DOWN, x + r * Math.sin(from), y - r * Math.cos(from));
		touch(control, MotionEvent.ACTION_MOVE, x + r * Math.sin(to), y - r * Math.cos(to));
		touch(control, MotionEvent.ACTION_UP, x + r * Math.sin(to), y - r * Math.cos(to));
	}

	private void concertHallSetsRoomAndAngle() throws InterruptedException {
		open(R.id.btnSoundEffect, R.id.lineSoundEffect);
		// The headphone starts at 120° in the concert hall.
		await(() -> "120\u00B0".equals(text(R.id.textSpeakersAngle)) && string(R.string.concert_hall).equals(text(R.id.textRoom)));
		view(R.id.btnLeftRoom).performClick(); // the effect is off: the change turns it on first
		// One step left from the concert hall sets jazz and turns the effect on.
		await(() -> headphone.soundEffect && "jazz".equals(headphone.room) && string(R.string.jazz_club).equals(text(R.id.textRoom)));
		dragHandle(60);
		await(() -> headphone.angle == 60 && "60\u00B0".equals(text(R.id.textSpeakersAngle)));
		dragHandle(180);
		await(() -> headphone.angle == 180);
		view(R.id.btnLeftRoom).performClick();
		// The first click moves jazz to living; the second, to silent, is refused at 180° with a
		// toast, and the room stays living.
		view(R.id.btnLeftRoom).performClick(); // silent is refused at 180 degrees
		await(() -> "living".equals(headphone.room));
		assertEquals(string(R.string.silent_room_degree_error), ShadowToast.getTextOfLatestToast());
		assertEquals(string(R.string.living_room), text(R.id.textRoom));
	}

	@Test
	public void phoneConcertHallSetsRoomAndAngle() throws InterruptedException {
		concertHallSetsRoomAndAngle();
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletConcertHallSetsRoomAndAngle() throws InterruptedException {
		concertHallSetsRoomAndAngle();
	}

	@Test
	public void tunedModeShowsTheConcertHallsFixedValues() throws InterruptedException {
		headphone.specificMode = true;
		open(R.id.btnSoundEffect, 0);
		// In tuned mode the screen shows its notice with fixed values, 90° and silent, whatever
		// the headphone holds.
		await(() -> view(R.id.linearInvalidMode).getVisibility() == View.VISIBLE && "90\u00B0".equals(text(R.id.textSpeakersAngle))
				&& string(R.string.silent_room).equals(text(R.id.textRoom)));
	}

	private void batteryShowsLevelAndState() throws InterruptedException {
		open(R.id.btnBattery, R.id.lineBattery);
		// The headphone starts discharging at 80%; while charging the level shows "--", and
		// charged at 100 shows "100%".
		await(() -> "80%".equals(text(R.id.battery_level_value)) && string(R.string.battery_level_type_discharging).equals(text(R.id.battery_level_type)));
		headphone.setBattery("charging", 90);
		await(() -> "--".equals(text(R.id.battery_level_value)) && string(R.string.battery_level_type_charging).equals(text(R.id.battery_level_type)));
		headphone.setBattery("charged", 100);
		await(() -> "100%".equals(text(R.id.battery_level_value)) && string(R.string.battery_level_type_charged).equals(text(R.id.battery_level_type)));
	}

	@Test
	public void phoneBatteryShowsLevelAndState() throws InterruptedException {
		batteryShowsLevelAndState();
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletBatteryShowsLevelAndState() throws InterruptedException {
		batteryShowsLevelAndState();
	}

	/** Whether the pager dot shows the white, current, dot. */
	private boolean current(int dot) {
		ImageView image = (ImageView) view(dot);
		// Only pixel (6, 6) of the dot's bitmap is compared with white.
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(6, 6) == Color.WHITE;
	}

	/** A finger moved across the view, from one x to the other, at its middle height, on the window. */
	private void swipe(View v, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		host.touch(v, MotionEvent.ACTION_DOWN, down, down, fromX, y);
		for (int step = 1; step <= 10; step++) {
			// Ten moves, 10 ms apart, at even steps of x: from 0.2 to 0.8 of the width, step 5
			// lands at 0.5 of it.
			host.touch(v, MotionEvent.ACTION_MOVE, down, down + step * 10, fromX + (toX - fromX) * step / 10, y);
		}
		// UP comes 110 ms after DOWN, 10 ms after the last move.
		host.touch(v, MotionEvent.ACTION_UP, down, down + 110, toX, y);
	}

	@Test
	public void phoneTunedModePagesSlideAndSwipe() throws InterruptedException {
		open(R.id.btnLouReed, 0);
		ViewPager pager = (ViewPager) view(R.id.pagerLouReed);
		assertTrue(pager.getCurrentItem() == 0 && current(R.id.pos1));
		// The pager moves to page 1 without a touch; its scroll then equals one page width.
		await(() -> pager.getCurrentItem() == 1 && pager.getScrollX() == pager.getWidth() && current(R.id.pos2)); // by itself
		// A swipe to the right leads back to page 0, with the scroll at 0.
		swipe(pager, pager.getWidth() * 0.2f, pager.getWidth() * 0.8f);
		await(() -> pager.getCurrentItem() == 0 && pager.getScrollX() == 0 && current(R.id.pos1));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletTunedModeTextSlidesInAndSwipesAway() throws InterruptedException {
		open(0, 0); // the tablet home shows the tuned mode first
		// The right text and the second dot show without a touch.
		await(() -> view(R.id.tvTextRight).getVisibility() == View.VISIBLE && current(R.id.pos2)); // by itself
		host.run(Duration.ofSeconds(1)); // the slide ends
		// A swipe on the root from x 100 to 300 hides the right text and marks the first dot
		// again.
		swipe(view(R.id.root), 100, 300);
		await(() -> view(R.id.tvTextRight).getVisibility() == View.INVISIBLE && current(R.id.pos1));
	}

	private void noiseCancellationPageShowsItsText() throws InterruptedException {
		open(R.id.btnNoiseCancellation, R.id.lineNoiseCancellation);
		// The resource holds HTML, so the shown text is compared with its parsed plain form.
		assertEquals(Html.fromHtml(string(R.string.anc_content_text)).toString(), text(R.id.tvANCText));
		assertNotNull(((ImageView) view(R.id.imgANCBG)).getDrawable());
	}

	@Test
	public void phoneNoiseCancellationPageShowsItsText() throws InterruptedException {
		noiseCancellationPageShowsItsText();
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletNoiseCancellationPageShowsItsTextOnItsPanel() throws InterruptedException {
		noiseCancellationPageShowsItsText();
		// On the tablet the text's panel is as wide as the anc_text_bg bitmap decoded at the
		// screen's density.
		assertEquals(BitmapFactory.decodeResource(host.app.getResources(), R.drawable.anc_text_bg).getWidth(), view(R.id.frame_anc_bg).getWidth());
	}
}
