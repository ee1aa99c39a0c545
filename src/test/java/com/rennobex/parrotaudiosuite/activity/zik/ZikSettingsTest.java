/*
 * Exercises the headphone's settings under Robolectric against the simulated ZikHeadphone, through
 * AppHost. start launches and waits for the home, openSystem opens the settings, open and back
 * move between their screens, and assertions read both views and headphone fields. Screen-level
 * scenarios run on the phone configuration and again under TABLET, where the settings live in the
 * home's content pane, so lookups go through the current activity and waits check for null. The
 * later tests cover what sits under the screens: firmware-version gates, rename rules, the help
 * desk's anchor and offline error, and the store chosen per locale; intents for the browser are
 * read from host.outside.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rennobex.parrotaudiosuite.AppHost;
import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.constants.ShopRegionsList;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.stubs.ShadowHeadphoneDevice;
import com.rennobex.parrotaudiosuite.stubs.ZikHeadphone;
import com.rennobex.parrotaudiosuite.util.AppConfig;

/**
 * The headphone's settings, from its home screen with the headphone present: the system screen
 * (name, toggles, versions, server switch), auto power off, legal notice, help desk, and the
 * accessories store and catalogue; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadphoneDevice.class)
public class ZikSettingsTest {

	private static final String TABLET = "sw600dp-w1024dp-h600dp-land";

	/**
	 * Fresh per test; assertions rely on its defaults, such as version 2.05, auto power off at 15
	 * minutes and its friendly name.
	 */
	private final ZikHeadphone headphone = new ZikHeadphone();
	private AppHost host;

	/** Starts the app with the headphone and waits for its home screen to show it. */
	private void start() throws InterruptedException {
		headphone.install();
		host = AppHost.launch();
		// btnSettings being present shows that the home's layout is in place; the title matching
		// friendlyName shows that the headphone's state has arrived.
		await(() -> ZikOptions.getInstance(host.app).isSync() && view(R.id.btnSettings) != null
				&& headphone.friendlyName.equals(text(R.id.leftTitle)));
	}

	/** The settings: their own screen on phones, the home's content pane on tablets. */
	private void openSystem() throws InterruptedException {
		view(R.id.btnSettings).performClick();
		// On the tablet the field appears inside the home once its pane is added, so null is
		// checked before its text is read.
		await(() -> view(R.id.editBluetoothName) != null && headphone.friendlyName.equals(text(R.id.editBluetoothName)));
	}

	/** Opens a settings row's screen and waits until the view shows. */
	private void open(int row, int shown) throws InterruptedException {
		view(row).performClick();
		// isShown also requires every ancestor to be visible, so a view inside a hidden pane does
		// not count.
		await(() -> view(shown) != null && view(shown).isShown());
	}

	private void back() {
		host.activity().onBackPressed();
		// 300 ms of the host's loop let the screen change, and whatever the pause sends, complete
		// before the next check.
		host.run(Duration.ofMillis(300));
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

	private void enter(String name) {
		EditText field = (EditText) view(R.id.editBluetoothName);
		field.setText(name);
		field.requestFocus();
		// requestFocus alone does not make Robolectric's activity report the field as its current
		// focus, so the shadow is told explicitly.
		shadowOf(host.activity()).setCurrentFocus(field); // the host keeps the focus
		// Only the Enter key's ACTION_DOWN is dispatched; the name must be sent on that alone.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The newest dialog shows that the firmware is too old for this; it is closed. */
	private void refused() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Also proves the refusal came from this click: the dialog of an earlier refused call has
		// already been dismissed and would fail isShowing.
		assertTrue(dialog.isShowing());
		assertEquals(host.app.getString(R.string.text_dialog_version_not_allow), shadowOf(dialog).getMessage().toString());
		// Dismissed so that the next refusal's dialog is the one checked.
		dialog.dismiss();
	}

	/** The auto power off rows, the checked one marked with "*". */
	private List<String> autoPowerOffRows() {
		List<String> rows = new ArrayList<String>();
		ViewGroup list = (ViewGroup) view(R.id.linearAutoPowerOff);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each row's label, plus "*" when its check mark is visible, so the rows compare as
			// strings such as "15 minutes*".
			rows.add(((TextView) row.findViewById(R.id.textAutoPowerItem)).getText()
					+ (row.findViewById(R.id.imgCheckMark).getVisibility() == View.VISIBLE ? "*" : ""));
		}
		return rows;
	}

	private String lastUrl() {
		return shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl();
	}

	private Intent lastOutside() {
		// Throws an index error when nothing has left the app, so callers run the loop first.
		return host.outside.get(host.outside.size() - 1);
	}

	/** Enter sends the new name; the title shows it (on phones once back home). */
	private void renameOnEnter() throws InterruptedException {
		start();
		openSystem();
		enter("Ann's new Zik");
		// The headphone's name changes first, through the request sent on Enter.
		await(() -> "Ann's new Zik".equals(headphone.friendlyName));
		// On tablets the title is on the same screen as the settings pane; on phones it is on the
		// home, reached with back.
		if (!AppConfig.isTablet(host.app)) {
			back();
		}
		await(() -> "Ann's new Zik".equals(text(R.id.leftTitle)));
	}

	@Test
	public void phoneRenameOnEnter() throws InterruptedException {
		renameOnEnter();
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletRenameOnEnter() throws InterruptedException {
		renameOnEnter();
	}

	/** ANC during calls turns noise cancellation on too; the others send their own SET. */
	@Test
	public void togglesChangeTheHeadphone() throws InterruptedException {
		// Turned off first, so the test shows that switching ANC during calls on also switches
		// noise cancellation on.
		headphone.noiseCancellation = false;
		start();
		openSystem();
		ToggleButton anc = (ToggleButton) view(R.id.toggleAncDuringCall);
		assertFalse(anc.isChecked());
		anc.performClick();
		// One tap, two headphone changes.
		await(() -> headphone.ancPhoneMode && headphone.noiseCancellation);
		view(R.id.toggleBluetoothAuto).performClick();
		// Auto connection and head detection start on in the headphone, so one tap turns each off.
		await(() -> !headphone.autoConnection);
		view(R.id.toggleHeadDetection).performClick();
		await(() -> !headphone.headDetection);
		back();
		// Back on the home, its own noise-cancellation toggle follows the headphone.
		await(() -> ((ToggleButton) view(R.id.toggleNoiseCancellation)).isChecked());
	}

	/** The tablet's settings toggles tapped as the pane opens, before its service is bound: nothing is sent. */
	@Test
	@Config(qualifiers = TABLET)
	public void togglesBeforeTheServiceIsBoundSendNothing() throws InterruptedException {
		start();
		view(R.id.btnSettings).performClick();
		((FragmentActivity) host.activity()).getSupportFragmentManager().executePendingTransactions();
		// No host.run between the transaction and the taps: the pane's views exist, but nothing
		// asynchronous has had a chance to run yet.
		view(R.id.toggleAncDuringCall).performClick();
		view(R.id.toggleHeadDetection).performClick();
		// The loop then runs, giving any send time to arrive; the headphone's defaults must still
		// hold, with ancPhoneMode off and head detection on.
		host.run(Duration.ofMillis(300));
		assertFalse(headphone.ancPhoneMode);
		assertTrue(headphone.headDetection);
	}

	/** The presets come from the headphone, 0 reads "Disabled", a tap sets it and closes. */
	private void autoPowerOff() throws InterruptedException {
		start();
		openSystem();
		// 15 minutes is the headphone's starting value, shown as text.
		assertEquals("15 minutes", text(R.id.textAutoPowerOff));
		open(R.id.linearAutoPowerOff, R.id.textAutoPowerItem);
		// The rows are filled from the headphone's presets, so their count is awaited before they
		// are compared.
		await(() -> autoPowerOffRows().size() == 8);
		assertEquals(Arrays.asList("Disabled", "5 minutes", "10 minutes", "15 minutes*", "20 minutes",
				"30 minutes", "45 minutes", "60 minutes"), autoPowerOffRows());
		((ViewGroup) view(R.id.linearAutoPowerOff)).getChildAt(0).performClick();
		// The view can be null while the list screen closes, hence the check before text is read.
		await(() -> headphone.autoPowerOff == 0 && view(R.id.textAutoPowerOff) != null
				&& "Disabled".equals(text(R.id.textAutoPowerOff)));
		open(R.id.linearAutoPowerOff, R.id.textAutoPowerItem);
		// Reopened, the list has its check mark on the row for 0.
		await(() -> autoPowerOffRows().size() == 8 && "Disabled*".equals(autoPowerOffRows().get(0)));
	}

	@Test
	public void phoneAutoPowerOff() throws InterruptedException {
		autoPowerOff();
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletAutoPowerOff() throws InterruptedException {
		autoPowerOff();
	}

	/** Both versions show; five taps and the password open the server switch, which flips DEBUG. */
	private void versionsAndServerSwitch() throws InterruptedException {
		start();
		openSystem();
		// 2.05 is the simulated headphone's default and is above every version gate tested below,
		// so no refusal dialog appears.
		assertEquals("2.05", text(R.id.textVersionFormware));
		assertEquals(host.app.getString(R.string.firmware_is_up_to_date), text(R.id.textVersionAvailable));
		assertEquals(host.app.getString(R.string.app_version_name), text(R.id.textVersionAppName));
		assertTrue(view(R.id.textVersionAppName).isShown());
		// Five clicks on the version row raise the password dialog.
		for (int tap = 0; tap < 5; tap++) {
			view(R.id.lnPASVersion).performClick();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edtPass)).setText("Parrot");
		// The positive button checks the text typed into edtPass.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(Duration.ofMillis(100));
		assertTrue(view(R.id.lnServer).isShown());
		view(R.id.toggleDEBUG).performClick();
		// AppConfig.DEBUG is a static field, so the click's effect is read straight from the
		// class.
		assertTrue(AppConfig.DEBUG);
	}

	@Test
	public void phoneVersionsAndServerSwitch() throws InterruptedException {
		versionsAndServerSwitch();
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletVersionsAndServerSwitch() throws InterruptedException {
		versionsAndServerSwitch();
	}

	/** The notice's text; its toggle is stored in enabled_gan, which analytics reads. */
	private void legalNotice(int text) throws InterruptedException {
		start();
		openSystem();
		open(R.id.linearNotice, R.id.toggleLegalNotice);
		// The notice's text differs by device; tabletLegalNotice passes the tablet resource.
		assertEquals(host.app.getString(text), text(R.id.legal_notice_text));
		ToggleButton toggle = (ToggleButton) view(R.id.toggleLegalNotice);
		// Checked at first, in line with the true default used when the preference is read below.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		back();
		// Passing true as the default means a missing key would read true and fail, so the toggle
		// must have stored false by the time back has run.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("enabled_gan", true));
		open(R.id.linearNotice, R.id.toggleLegalNotice);
		// Reopened, the toggle shows the stored false.
		assertFalse(((ToggleButton) view(R.id.toggleLegalNotice)).isChecked());
	}

	@Test
	public void phoneLegalNotice() throws InterruptedException {
		legalNotice(R.string.legal_notice_text);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletLegalNotice() throws InterruptedException {
		legalNotice(R.string.legal_notice_text_tablet);
	}

	/** The help desk's WebView is given url_helpdesk. */
	private void helpDesk() throws InterruptedException {
		start();
		openSystem();
		open(R.id.linearHelpDesk, R.id.webView);
		// Compared with the URL the WebView shadow recorded as loaded.
		await(() -> host.app.getString(R.string.url_helpdesk).equals(lastUrl()));
	}

	@Test
	public void phoneHelpDesk() throws InterruptedException {
		helpDesk();
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletHelpDesk() throws InterruptedException {
		helpDesk();
	}

	/** The home's accessories button opens the store of the locale's country in the browser. */
	private void accessoriesOpenTheStore(int button) throws InterruptedException {
		start();
		// The button differs by device: btnAccessories on phones, lineAccessories on tablets.
		view(button).performClick();
		host.run(Duration.ofMillis(300));
		assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
		// The test's default locale leads to us_en_store.
		assertEquals(host.app.getString(R.string.us_en_store), lastOutside().getDataString());
	}

	@Test
	public void phoneAccessoriesOpenTheStore() throws InterruptedException {
		accessoriesOpenTheStore(R.id.btnAccessories);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void tabletAccessoriesOpenTheStore() throws InterruptedException {
		accessoriesOpenTheStore(R.id.lineAccessories);
	}

	/** The catalogue lists ZikOptions' items; an item opens at its first page, whose button buys it. */
	@Test
	public void catalogue() throws InterruptedException {
		start();
		// Started straight from the home rather than through one of its buttons.
		host.activity().startActivity(new Intent(host.activity(), AccessoriesListActivity.class));
		// A ListView's children are only the rows laid out, so this count of five also depends on
		// the screen's size.
		await(() -> view(R.id.listAccessories) != null && ((ListView) view(R.id.listAccessories)).getChildCount() == 5);
		ListView list = (ListView) view(R.id.listAccessories);
		assertEquals(host.app.getString(R.string.shopping_cover_title_short),
				((TextView) list.getChildAt(1).findViewById(R.id.textAccessories)).getText().toString());
		// Clicks position 1 with id 1, the row whose label was just checked.
		list.performItemClick(list.getChildAt(1), 1, 1);
		await(() -> host.activity() instanceof AccessoriesSliderActivity && pageTitled(R.string.shopping_cover_1_title) != null);
		// For this item's first page the pager's current index is 3; the page itself is found by
		// its title, not by its index.
		assertEquals(3, ((android.support.v4.view.ViewPager) view(R.id.pagerId)).getCurrentItem());
		View buy = pageTitled(R.string.shopping_cover_1_title).findViewById(R.id.btnPurchase);
		// A bare ACTION_DOWN at (1, 1), with no ACTION_UP, is all the purchase button gets before
		// the intent is checked.
		buy.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		host.run(Duration.ofMillis(300));
		// The purchase URL is the cover's URL prefix, then the region "us", then a fixed suffix.
		assertEquals(host.app.getString(R.string.shopping_cover_2_url) + "us" + host.app.getString(R.string.url_part_2_purchase),
				lastOutside().getDataString());
	}

	/** The slider's page with this title, or null. */
	private View pageTitled(int title) {
		ViewGroup pager = (ViewGroup) view(R.id.pagerId);
		// A missing pager ends the loop at once, so the method returns null instead of throwing
		// while the slider is not shown.
		for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
			TextView shown = (TextView) pager.getChildAt(i).findViewById(R.id.textTitleShop);
			// Pages are matched by their title text, since the pager holds neighbouring pages as
			// children as well.
			if (shown != null && host.app.getString(title).equals(shown.getText().toString())) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Below 1.03 the two toggles, below 1.04 auto power off (shown disabled) are refused. */
	@Test
	public void gatesBelow103() throws InterruptedException {
		// Set before start, so every gate is checked against 1.02.
		headphone.version = "1.02";
		start();
		openSystem();
		view(R.id.toggleAncDuringCall).performClick();
		// refused checks for a showing dialog and dismisses it, so each click must raise its own
		// dialog.
		refused();
		view(R.id.toggleBluetoothAuto).performClick();
		refused();
		// Both toggles are put back to their earlier state: ANC during calls off, auto connection
		// on.
		assertFalse(((ToggleButton) view(R.id.toggleAncDuringCall)).isChecked());
		assertTrue(((ToggleButton) view(R.id.toggleBluetoothAuto)).isChecked());
		// Below 1.04 the row shows "Disabled" rather than the headphone's 15 minutes.
		assertEquals("Disabled", text(R.id.textAutoPowerOff));
		view(R.id.linearAutoPowerOff).performClick();
		refused();
		host.run(Duration.ofMillis(300));
		// Still on SystemActivity: the refused row did not open the list.
		assertTrue(host.activity() instanceof SystemActivity);
		assertFalse(headphone.ancPhoneMode);
		assertTrue(headphone.autoConnection);
	}

	/** From 1.04 auto power off opens; below 1.08 head detection is refused and put back. */
	@Test
	public void gatesAt104() throws InterruptedException {
		headphone.version = "1.04";
		start();
		openSystem();
		// 1.04 is still below 1.08, so head detection is refused and stays checked.
		view(R.id.toggleHeadDetection).performClick();
		refused();
		assertTrue(((ToggleButton) view(R.id.toggleHeadDetection)).isChecked());
		// 1.04 is above 1.03, so ANC during calls reaches the headphone.
		view(R.id.toggleAncDuringCall).performClick();
		await(() -> headphone.ancPhoneMode);
		// The list opening at all shows that the 1.04 gate lets it through.
		open(R.id.linearAutoPowerOff, R.id.textAutoPowerItem);
		assertTrue(headphone.headDetection);
	}

	/** Only a changed, non-empty name is sent: on Enter or when the screen pauses. */
	@Test
	public void renameRules() throws InterruptedException {
		start();
		openSystem();
		// An empty name on Enter sends nothing, and the field returns to the current name.
		enter("");
		host.run(Duration.ofMillis(300));
		assertEquals(headphone.friendlyName, text(R.id.editBluetoothName));
		((EditText) view(R.id.editBluetoothName)).setText("Left unsaved");
		// Not confirmed with Enter; leaving the screen alone must send it.
		back();
		await(() -> "Left unsaved".equals(headphone.friendlyName) && "Left unsaved".equals(text(R.id.leftTitle)));
	}

	/** For a USB update the help desk jumps to its anchor once loaded; without a network it shows its error. */
	@Test
	public void helpDeskForUsbUpdateAndOffline() throws InterruptedException {
		start();
		// A broadcast with this action raises a dialog whose positive button leads to the help
		// desk.
		host.app.sendBroadcast(new Intent("com.rennobex.parrotaudiosuite.service.PPARROT_ACTION_NEED_ANOTHER_FIRMWARE"));
		host.run(Duration.ofMillis(300));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> host.activity() instanceof HelpDeskActivity && host.app.getString(R.string.url_helpdesk).equals(lastUrl()));
		WebView page = (WebView) view(R.id.webView);
		// Robolectric does not finish page loads itself, so onPageFinished is called by hand with
		// the loaded URL.
		shadowOf(page).getWebViewClient().onPageFinished(page, lastUrl());
		// A javascript: URL loaded into the same WebView moves the page to the maj_usb anchor.
		assertEquals("javascript:location.href=\"#maj_usb\"", lastUrl());
		back();
		// A null active network is how the app is made to see no network.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openSystem();
		open(R.id.linearHelpDesk, R.id.linearError);
		host.run(Duration.ofMillis(600));
		// The new help desk screen has loaded no URL at all; it shows its error layout and hides
		// the WebView.
		assertNull(lastUrl());
		assertFalse(view(R.id.webView).isShown());
	}

	/**
	 * The store is chosen by the locale's country, and in Belgium and North America by its language
	 * (North America's English store for any other).
	 */
	@Test
	public void storeByLocale() {
		// Only created: goToCountryStore is called on it directly, so no other screen is involved.
		ZikBaseActivity activity = Robolectric.buildActivity(ZikBaseActivity.class).create().get();
		Locale before = Locale.getDefault();
		// Each case pairs a locale with its expected store; Swiss German and US German both fall
		// back to us_en_store.
		Object[][] cases = { { Locale.FRANCE, R.string.fr_store }, { Locale.UK, R.string.uk_store },
				{ new Locale("nl", "BE"), R.string.bn_store }, { new Locale("fr", "BE"), R.string.bf_store },
				{ Locale.CANADA_FRENCH, R.string.us_fr_store }, { new Locale("es", "US"), R.string.us_es_store },
				{ new Locale("cs", "CZ"), R.string.cs_store }, { new Locale("de", "AT"), R.string.at_store },
				{ new Locale("de", "CH"), R.string.us_en_store }, { new Locale("de", "US"), R.string.us_en_store } };
		try {
			for (Object[] c : cases) {
				Locale.setDefault((Locale) c[0]);
				// countries is cleared before each case, so nothing computed for the previous
				// locale carries over.
				activity.countries = null;
				activity.goToCountryStore();
				// The locale in the message names the failing case; getNextStartedActivity also
				// consumes the intent, so each case reads its own.
				assertEquals(c[0].toString(), activity.getString((Integer) c[1]),
						shadowOf(activity).getNextStartedActivity().getDataString());
			}
		} finally {
			// Locale.setDefault is process-wide, so it is restored in finally even when a case
			// fails.
			Locale.setDefault(before);
		}
	}

	@Test
	public void shopRegions() {
		// Country codes map to regions: RU to uk, BR to us, and the lowercase "fr" is not matched
		// and falls to us.
		assertEquals("fr", ShopRegionsList.getRegion("FR"));
		assertEquals("uk", ShopRegionsList.getRegion("GB"));
		assertEquals("uk", ShopRegionsList.getRegion("RU"));
		assertEquals("us", ShopRegionsList.getRegion("BR"));
		assertEquals("us", ShopRegionsList.getRegion("fr"));
	}
}
