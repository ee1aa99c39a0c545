/*
 * Base activity for the Zik screens, which ties the title bar, the background service and the
 * firmware prompts together. setContentView picks a title layout by device and orientation and
 * caches the two title views; setTitle, setDeviceState and isConnected rely on that, so it must
 * run first. onResume registers one receiver for five broadcasts and binds ParrotService, and
 * onPause undoes both. Device state from the binding or from broadcasts drives the title state and
 * the switch to the Zikmu screens. Flags in ZikOptions, read in onStart or set by broadcasts,
 * become managed dialogs whose visibility checks keep them from stacking.
 */
package com.rennobex.parrotaudiosuite.activity.zik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rennobex.parrotaudiosuite.ParrotAudioSuite;
import com.rennobex.parrotaudiosuite.activity.BaseActivity;
import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.activity.zikmu.PhoneActivity;
import com.rennobex.parrotaudiosuite.activity.zikmu.TabletActivity;
import com.rennobex.parrotaudiosuite.aidl.IParrotRemoteService;
import com.rennobex.parrotaudiosuite.bluetooth.Connector;
import com.rennobex.parrotaudiosuite.dialogs.UpdatingFirmwareZikDialog;
import com.rennobex.parrotaudiosuite.entity.PromotionalOptions;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.fragments.FragmentHelpDesk;
import com.rennobex.parrotaudiosuite.fragments.zik.FragmentSystem;
import com.rennobex.parrotaudiosuite.service.ParrotService;
import com.rennobex.parrotaudiosuite.util.AppConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ZikBaseActivity extends BaseActivity {

	private static final String TAG = "ZikBaseActivity";
	private static final boolean DEBUG = false;

	/**
	 * Broadcast action handled by the receiver below; receiving it calls
	 * showDialogRequireFirmware.
	 */
	public static final String ACTION_APP_REQUIRE_NEW_VERSION = "com.rennobex.parrotaudiosuite.activity.zik.ACTION_APP_REQUIRE_NEW_VERSION";

	/**
	 * Set when the service binds and cleared when it disconnects.
	 */
	private IParrotRemoteService mParrotService;
	/**
	 * Its enabled state doubles as the connection flag: setDeviceState disables it on disconnect,
	 * checkDeviceType enables it for a Zik, and isConnected reads it back.
	 */
	private ImageButton rigthTitle;
	private TextView leftTitle;
	/**
	 * Checked before other firmware prompts are shown, so they do not appear on top of this one.
	 */
	private Dialog mDialogRequireFirmware;

	private Dialog mDialogUpdate;
	/**
	 * Holds the install dialog built by onCreateDialog; setDeviceState dismisses it on disconnect,
	 * and showDialogRequireFirmware checks whether it is visible.
	 */
	private Dialog mDialog;
	private Dialog mDialogVersion;

	/**
	 * Ids passed to showDialog, which routes them to the matching case in onCreateDialog.
	 */
	private static final int DIALOG_INSTALL = 1200;
	private static final int DIALOG_CANNOT_CONNECT_NEED_ANOTHER_FIRMWARE = 1201;
	private static final int DIALOG_APP_REQUIRES_NEW_VERSION = 1202;

	/**
	 * Replaced by each onStart branch that posts a message; messages already queued are still
	 * delivered.
	 */
	private BaseHandler mHandlerMes;

	/**
	 * Set in onCreate; the service connection uses it to count returns from the background.
	 */
	PromotionalOptions promotionalOptions;

	/** The countries by display name. */
	Map<String, String> countries;

	/**
	 * All five filters feed the same receiver, registered in onResume.
	 */
	private IntentFilter filter = new IntentFilter(
			"com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE");
	private IntentFilter filter2 = new IntentFilter(
			"com.rennobex.parrotaudiosuite.service.PARROT_ACTION_AVAILABLE_UPDATE");
	private IntentFilter filter3 = new IntentFilter(
			"com.rennobex.parrotaudiosuite.service.PPARROT_ACTION_NEED_ANOTHER_FIRMWARE");
	private IntentFilter filter4 = new IntentFilter(
			ACTION_APP_REQUIRE_NEW_VERSION);
	private IntentFilter filter5 = new IntentFilter(
			"NETWORK_ERROR");

	/**
	 * Tablets and phones in landscape get the plain layout, and tablets also turn swiping off.
	 * Portrait phones get a custom title bar, and the main menu gets its own title layout.
	 * requestWindowFeature has to come before super.setContentView, because Android rejects
	 * feature requests once content is set.
	 */
	@Override
	public void setContentView(final int layoutResID) {
		if (AppConfig.isTablet(this)) {
			super.setContentView(layoutResID);
			setSwip(false);
		} else {
			if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				super.setContentView(layoutResID);
			} else {
				if (layoutResID == R.layout.activity_zik_menu) {
					requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
					super.setContentView(layoutResID);
					getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
							R.layout.layout_zik_title_for_main_menu);
				} else {
					requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
					super.setContentView(layoutResID);
					getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
							R.layout.layout_zik_title);
				}
			}
		}
		// Either view is null when the layout has neither a custom title nor these ids; setTitle
		// checks for that.
		leftTitle = (TextView) findViewById(R.id.leftTitle);
		rigthTitle = (ImageButton) findViewById(R.id.rightTitle);
	}

	/**
	 * Handles the service broadcasts one action at a time while the activity is resumed.
	 */
	private final BroadcastReceiver mReceiverDeviceState = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (action
					.equals("com.rennobex.parrotaudiosuite.service.PARROT_CHANGE_STATE")) {
				// A missing extra gives state 0 and device type 1.
				int state = intent.getIntExtra("state", 0);
				int typeDevice = intent.getIntExtra("typeOfDevice", 1);
				setDeviceState(state, typeDevice);
				supportInvalidateOptionsMenu();

			} else if (action
					.equals("com.rennobex.parrotaudiosuite.service.PARROT_ACTION_AVAILABLE_UPDATE")) {
				String saveVers = getAvailableSuggestedVersion();
				String avVersion = ZikOptions.getInstance(ZikBaseActivity.this)
						.getAvailableUpdate();
				Log.e("com.rennobex.parrotaudiosuite.activity.zik_ZikBaseActivity.java",
						"saveVers " + saveVers + " avVersion "
						+ avVersion);
				// The install prompt shows when no version was remembered, or when the available
				// version differs from it, and the require-firmware dialog is not showing. Saved
				// "1.5" with available "1.6" shows it; "1.6" with "1.6" does not, and neither does
				// an available null when something was saved.
				if ((saveVers == null || (avVersion != null && !avVersion
						.equals(saveVers)))
						&& ((mDialogRequireFirmware != null && (!mDialogRequireFirmware
								.isShowing())) || mDialogRequireFirmware == null)) {
					// Clearing the flag keeps onStart from queuing the same prompt again.
					ZikOptions.getInstance(ZikBaseActivity.this)
							.setNeedSuggestUpdate(false);
					showDialog(DIALOG_INSTALL);
				}

			} else if (action
					.equals("com.rennobex.parrotaudiosuite.service.PPARROT_ACTION_NEED_ANOTHER_FIRMWARE")) {
				// Shown only when neither the update dialog nor the require-firmware dialog is on
				// screen.
				if (((mDialogUpdate == null || (!mDialogUpdate.isShowing())))
						&& ((mDialogRequireFirmware == null || (!mDialogRequireFirmware
								.isShowing())))) {
					ZikOptions.getInstance(ZikBaseActivity.this)
							.setCannotConnectNeedUpgradeFirmware(false);
					showDialog(DIALOG_CANNOT_CONNECT_NEED_ANOTHER_FIRMWARE);
				}

			} else if (action.equals(ACTION_APP_REQUIRE_NEW_VERSION)) {
				showDialogRequireFirmware();
			}
			else if(action.equals("NETWORK_ERROR")){
				Toast.makeText(ZikBaseActivity.this,
						"Network error", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		promotionalOptions = PromotionalOptions.getInstance(this);
		// An "exit" extra stops the service and closes this activity as soon as it is created.
		boolean exit = this.getIntent().getBooleanExtra("exit", false);
		if (exit) {
			stopService(new Intent(this, ParrotService.class));
			finish();
		}
	}

	@Override
	public void setTitle(final CharSequence title) {
		// Until setContentView has found leftTitle, titles are dropped, including the call to
		// super.
		if (leftTitle != null) {
			leftTitle.setText(title);
			super.setTitle(title);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flags are checked in order of priority. A required firmware (message 2) excludes the
		// rest. Otherwise the cannot-connect prompt (0) and the suggested update (1) can both be
		// queued. The 100 ms delay lets the window come up before the dialogs.
		if (ZikOptions.getInstance(ZikBaseActivity.this).isRequireNewFirmware()) {
			mHandlerMes = new BaseHandler();
			Message msg = new Message();
			msg.what = 2;
			mHandlerMes.sendMessageDelayed(msg, 100);
		} else {
			if (ZikOptions.getInstance(ZikBaseActivity.this)
					.isCannotConnectNeedUpgradeFirmware()) {
				mHandlerMes = new BaseHandler();
				Message msg = new Message();
				msg.what = 0;
				mHandlerMes.sendMessageDelayed(msg, 100);
			}
			if (ZikOptions.getInstance(ZikBaseActivity.this)
					.isNeedSuggestUpdate()) {
				String saveVers = getAvailableSuggestedVersion();
				String avVersion = ZikOptions.getInstance(
						ZikBaseActivity.this).getAvailableUpdate();
				// Same version test as the update broadcast, so a version the user deferred is not
				// offered again.
				if (saveVers == null || (avVersion != null
						&& !avVersion.equals(saveVers))) {
					mHandlerMes = new BaseHandler();
					Message msg = new Message();
					msg.what = 1;
					mHandlerMes.sendMessageDelayed(msg, 100);
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// One receiver is registered under five filters; the single unregisterReceiver in onPause
		// removes all five.
		registerReceiver(mReceiverDeviceState, filter);
		registerReceiver(mReceiverDeviceState, filter2);
		registerReceiver(mReceiverDeviceState, filter3);
		registerReceiver(mReceiverDeviceState, filter4);
		registerReceiver(mReceiverDeviceState, filter5);

		// BIND_AUTO_CREATE starts the service when needed; onServiceConnected then pushes the
		// current status into setDeviceState.
		bindService(new Intent(this, ParrotService.class), mParrotConnection,
				Context.BIND_AUTO_CREATE);

	}

	@Override
	public void onUserLeaveHint() {
		// Marks the app as backgrounded; the next service connection counts the return and clears
		// the mark.
		ParrotAudioSuite.setBG(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Exceptions from unregistering or unbinding are ignored.
		try {
			unregisterReceiver(mReceiverDeviceState);
			unbindService(mParrotConnection);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Switches to the Zikmu screens for a Zikmu device, or enables the title for a Zik.
	 */
	private void checkDeviceType(final int typeDevice) {
		// Does nothing in Zik-only builds. A Zikmu device replaces this screen with the Zikmu
		// tablet or phone activity; CLEAR_TOP drops anything above it, and finish closes this one.
		// A Zik lights up the title.
		if (!AppConfig.isZikOnly(this)) {
			if (typeDevice == Connector.DEVICE_TYPE_ZIKMU) {
				Intent intentActivity;
				if (AppConfig.isTablet(this)) {
					intentActivity = new Intent(this, TabletActivity.class);
				} else {
					intentActivity = new Intent(this, PhoneActivity.class);
				}
				intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentActivity);
				finish();
			} else if (typeDevice == Connector.DEVICE_TYPE_ZIK) {
				rigthTitle.setEnabled(true);
				leftTitle.setTextColor(getResources().getColor(
						R.color.title_text));
			}
		}
	}

	/**
	 * Applies a status from the service. Disconnected greys the title and can move to the Zikmu
	 * screens; connected checks the device type. Other statuses change nothing. Any exception,
	 * such as from title views that were not found, is swallowed.
	 */
	public void setDeviceState(final int status, final int deviceType) {
		try {
			if (status == Connector.ST_NOT_CONNECTED) {// disconnected
				rigthTitle.setEnabled(false);
				isConnect = false;
				if (mDialog != null) {
					// The install prompt is dismissed, since there is nothing to update while
					// disconnected.
					mDialog.dismiss();
				}
				if (isMainScreen || AppConfig.isTablet(this)) {
					leftTitle.setTextColor(getResources().getColor(
							R.color.text_title_not_connected));
				}

				// A pending Zikmu firmware upgrade takes over on disconnect, so the Zikmu screens
				// can handle it.
				if (ZikmuOptions.getInstance(this).isNeedUpgradeFirmware()) {
					Intent intentActivity;
					if (AppConfig.isTablet(this)) {
						intentActivity = new Intent(this, TabletActivity.class);
					} else {
						intentActivity = new Intent(this, PhoneActivity.class);
					}
					intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentActivity);
					finish();
				}
			} else if (status == Connector.ST_CONNECTED) {// connected
				checkDeviceType(deviceType);
				isConnect = true;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Show dialog require firmware.
	 */
	private void showDialogRequireFirmware() {

		// Check if Zik needs software update. If yes, show dialog. Otherwise Do Nothing.
		if (ZikOptions.getInstance(this).isRequireNewFirmware()) {
			// The flag is cleared before showing, so repeated broadcasts or a later onStart don't
			// prompt again.
			ZikOptions.getInstance(this).setRequireNewFirmware(false);
			// Skipped while the require-firmware or install dialog is visible.
			if (((mDialogRequireFirmware == null || (!mDialogRequireFirmware.isShowing())))
					&& (mDialog == null || (!mDialog.isShowing()))) {
				showDialog(DIALOG_APP_REQUIRES_NEW_VERSION);
			}

		}
	}


	/**
	 * Managed dialog factory. Android calls it once per id and reuses the result on later
	 * showDialog calls. Each case also stores the dialog in its field, so the isShowing checks
	 * elsewhere see it. The local mDialog shadows the field, which is why this.mDialog is used.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {

		Dialog mDialog = null;
		switch (id) {
		case DIALOG_INSTALL:

			this.mDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.new_software_available)
					.setMessage(R.string.do_you_want_to_upgrade)
					.setPositiveButton(R.string.later, new OnClickListener() {
						public void onClick(
								final DialogInterface dialog,
								final int whichButton) {
							setAvailableSuggestedVersion(ZikOptions.getInstance(
									ZikBaseActivity.this).getAvailableUpdate());
						}
					})

					.setNegativeButton(R.string.install, new OnClickListener() {
						public void onClick(
								final DialogInterface dialog,
								final int whichButton) {
							// On a tablet the system fragment replaces the content pane and opens
							// its download dialog, and the back stack lets Back return. On a phone
							// a separate update activity opens.
							if (AppConfig.isTablet(ZikBaseActivity.this)) {
								final FragmentManager fragmentManager =
										getSupportFragmentManager();
								FragmentTransaction ft = fragmentManager
										.beginTransaction();
								ft.setCustomAnimations(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
								FragmentSystem systemFragment = new FragmentSystem();
								systemFragment.setStartDownloadDialog(true);
								ft.replace(R.id.tabletContent, systemFragment);
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
								ft.addToBackStack(null);
								ft.commit();
							} else {
								startActivity(new Intent(
										ZikBaseActivity.this,
										UpdatingFirmwareActivity.class));
							}
						}
					}).create();
			mDialog = this.mDialog;
			break;

		case DIALOG_CANNOT_CONNECT_NEED_ANOTHER_FIRMWARE:

			// Shown when the headset needs other firmware before it can connect; OK leads to the
			// help desk with its usb flag set.
			this.mDialogUpdate = new AlertDialog.Builder(this)

			.setMessage(R.string.sorry_app_requires_zik_version_101)

			.setPositiveButton(R.string.alert_dialog_ok,

			new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int whichButton) {
					if (AppConfig.isTablet(ZikBaseActivity.this)) {
						final FragmentManager fragmentManager =
								getSupportFragmentManager();
						FragmentTransaction ft = fragmentManager
								.beginTransaction();
						ft.setCustomAnimations(
								android.R.anim.fade_in,
								android.R.anim.fade_out);

						FragmentHelpDesk helpDeskFragment =
								new FragmentHelpDesk();
						helpDeskFragment.setUsb(true);
						ft.replace(R.id.tabletContent, helpDeskFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.addToBackStack(null);
						ft.commit();
					} else {
						Intent intent = new Intent(ZikBaseActivity.this,
								HelpDeskActivity.class);
						intent.putExtra("usb", true);
						startActivity(intent);
					}
				}
			})

			.create();

			mDialog = this.mDialogUpdate;
			break;
		case DIALOG_APP_REQUIRES_NEW_VERSION:

			// "Later" disconnects the headset. "Install" opens the update only when an available
			// update is known, and otherwise also disconnects.
			this.mDialogRequireFirmware = new AlertDialog.Builder(this)

			.setMessage(R.string.sorry_app_requires_zik_firmware_1_10)

			.setPositiveButton(R.string.later,

			new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int whichButton) {
					try {
						Connector.getInstance().disconnect();
					} catch (Exception e) {

					}
				}
			}).setNegativeButton(R.string.install, new OnClickListener() {
				public void onClick(final DialogInterface dialog,
						final int whichButton) {
					if (ZikOptions.getInstance(ZikBaseActivity.this)
							.getAvailableUpdate() != null) {
						if (AppConfig.isTablet(ZikBaseActivity.this)) {
							final FragmentManager fragmentManager =
									getSupportFragmentManager();
							FragmentTransaction ft = fragmentManager
									.beginTransaction();
							ft.setCustomAnimations(
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							FragmentSystem systemFragment = new FragmentSystem();
							systemFragment.setStartDownloadDialog(true);
							ft.replace(R.id.tabletContent, systemFragment);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
							ft.addToBackStack(null);
							ft.commit();
							// The tablet path dismisses the dialog itself, since it stays in this
							// activity.
							ZikBaseActivity.this
									.dismissDialog(DIALOG_APP_REQUIRES_NEW_VERSION);
						} else {
							startActivity(new Intent(
									ZikBaseActivity.this,
									UpdatingFirmwareActivity.class));
						}
					} else {
						try {
							Connector.getInstance().disconnect();
						} catch (Exception e) {

						}
					}
				}
			}).create();
			// Not cancelable, so Back cannot dismiss it without a choice.
			mDialogRequireFirmware.setCancelable(false);
			mDialog = this.mDialogRequireFirmware;
			break;
		}
		return mDialog;
	}

	private ServiceConnection mParrotConnection = new ServiceConnection() {
		public void onServiceConnected(final ComponentName className,
				final IBinder service) {
			// Turns the binder into the AIDL interface; the status and device type are then read
			// over IPC and applied right away, and a RemoteException is ignored.
			mParrotService = IParrotRemoteService.Stub.asInterface(service);
			try {
				setDeviceState(mParrotService.getStatus(),
						mParrotService.getDeviceType());
			} catch (RemoteException e) {
			}
			// Counts each return from the background once, then clears the mark set by
			// onUserLeaveHint.
			if (ParrotAudioSuite.isAppInBG()) {
				promotionalOptions.setNumBGFG(promotionalOptions.getNumBGFG() + 1);
				ParrotAudioSuite.setBG(false);
			}

		}

		public void onServiceDisconnected(final ComponentName className) {
			mParrotService = null;
		}
	};

	/**
	 * Check if Zik Firmware needs to be updated.
	 */
	protected boolean checkVersionBad(final float version) {
		// True only when the given version is strictly greater than the stored parsed version: 1.2
		// against 1.1 is true, 1.1 against 1.1 is false.
		if (version > ZikOptions.getInstance(this).getSoftwareVersionPars()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Show dialog that the product version is not allowed.
	 */
	protected void showDialogVersionNotAllow() {
		// Unmanaged dialog shown at once. OK opens the update only when an available update is
		// known: a dialog fragment on tablets, or the update activity on phones, which then
		// finishes this one. Cancel just closes the dialog.
		Dialog dialog = new AlertDialog.Builder(this)

		.setMessage(R.string.text_dialog_version_not_allow)

		.setPositiveButton(R.string.alert_dialog_ok, new OnClickListener() {

			public void onClick(final DialogInterface dialog, final int whichButton) {
				if (ZikOptions.getInstance(ZikBaseActivity.this)
						.getAvailableUpdate() != null) {
					if (AppConfig.isTablet(ZikBaseActivity.this)) {
						final FragmentManager fm = getSupportFragmentManager();
						new UpdatingFirmwareZikDialog().show(fm,
								"fragment_edit_name");
					} else {
						startActivity(new Intent(ZikBaseActivity.this,
								UpdatingFirmwareActivity.class));
						ZikBaseActivity.this.finish();
					}
				}

			}
		}).setNegativeButton(R.string.alert_dialog_cancel, new OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
			}
		}).create();
		dialog.show();
	}

	/**
	 * Check if Zik is connected.
	 */
	public boolean isConnected() {
		// Reads the enabled state that setDeviceState and checkDeviceType maintain; requires
		// setContentView to have found rightTitle.
		return rigthTitle.isEnabled();
	}

	/**
	 * Created in onStart, so it runs on the main thread. Message 1 suggests an install, 2 requires
	 * new firmware, and any other code, as 0 from onStart, shows the cannot-connect prompt.
	 */
	private class BaseHandler extends Handler {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				// A suggested update yields to a require-firmware dialog that is already showing.
				if ((mDialogRequireFirmware == null || (!mDialogRequireFirmware
						.isShowing()))) {
					ZikOptions.getInstance(ZikBaseActivity.this)
							.setNeedSuggestUpdate(false);
					showDialog(DIALOG_INSTALL);
				}
				break;
			case 2:
				// Cleared before showing, as in showDialogRequireFirmware.
				ZikOptions.getInstance(ZikBaseActivity.this).setRequireNewFirmware(false);
				showDialog(DIALOG_APP_REQUIRES_NEW_VERSION);
				break;
			default:
				super.handleMessage(msg);
				// Skipped while the cannot-connect dialog is already visible; otherwise its flag
				// is cleared and the dialog shown.
				if (mDialogUpdate != null && mDialogUpdate.isShowing()) {

				} else {
					ZikOptions.getInstance(ZikBaseActivity.this).setCannotConnectNeedUpgradeFirmware(false);
					showDialog(DIALOG_CANNOT_CONNECT_NEED_ANOTHER_FIRMWARE);
				}
				break;
			}
		}

	}

	private String getAvailableSuggestedVersion() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Null until the user has deferred a version with "later".
		return sharedPreferences.getString("last_available_firmware", null);
	}

	public void setAvailableSuggestedVersion(final String version) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("last_available_firmware", version);
		// commit writes synchronously, so the value is stored before the dialog closes.
		editor.commit();
	}

	public int getScreenOrientation() {
		int orientation;
		Display getOrient = getWindowManager().getDefaultDisplay();
		// Compares the display's pixel size: 1080x1920 gives portrait, 1920x1080 landscape, and
		// equal sides square.
		if (getOrient.getWidth() == getOrient.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (getOrient.getWidth() < getOrient.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}

	/**
	 * Get ISO country code by the country name.
	 * 
	 * @param country
	 *            the country
	 * @return the ISO code for the country
	 */
	public String getCurrentCountryISO(String country) {
		// Builds the map once, from country names in the default locale's language to codes; under
		// English, "France" maps to "FR". An unknown name gives null, and names keep the language
		// used at the first call.
		if (countries == null) {
			countries = new HashMap<String, String>();
			for (String iso : Locale.getISOCountries()) {
				Locale l = new Locale("", iso);
				countries.put(l.getDisplayCountry(), iso);
			}
		}
		return countries.get(country);
	}

	/**
	 * Open the local language Store web Page in a web browser.
	 */
	public void goToCountryStore() {
		Locale locale = Locale.getDefault();
		// Round-trips the default locale's country name back to its code through the map.
		String regionCode = getCurrentCountryISO(locale.getDisplayCountry());

		String langCode = locale.getLanguage();

		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		String uriString = "";

		Resources res = getResources();
		// Case-insensitive, since the codes come back in upper case; a null code matches no branch
		// and falls to the default page.
		if ("fr".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.fr_store);

		} else if ("de".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.de_store);

		} else if ("it".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.it_store);

		} else if ("es".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.es_store);

		} else if ("gb".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.uk_store);

		} else if ("nl".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.nl_store);

		} else if ("be".equalsIgnoreCase(regionCode)) {
			// Belgium picks its page by language: Dutch or anything else.
			if (langCode.equalsIgnoreCase("nl")) {
				uriString = res.getString(R.string.bn_store);
			} else {
				uriString = res.getString(R.string.bf_store);
			}

		} else if ("pt".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.pt_store);

		} else if ("no".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.no_store);

		} else if ("se".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.sv_store);

		} else if ("lv".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.lv_store);

		} else if ("dk".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.da_store);

		} else if ("fi".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.fi_store);

		} else if ("pl".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.pl_store);

		} else if ("hu".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.hu_store);

		} else if ("cz".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.cs_store);

		} else if ("at".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.at_store);

		} else if ("ie".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.ie_store);

		} else if ("lu".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.lu_store);

		} else if ("us".equalsIgnoreCase(regionCode)
				|| "ca".equalsIgnoreCase(regionCode)) {
			// The US and Canada share pages chosen by language, with English as the fallback.
			if (langCode.equalsIgnoreCase("en")) {
				uriString = res.getString(R.string.us_en_store);
			} else if (langCode.equalsIgnoreCase("fr")) {
				uriString = res.getString(R.string.us_fr_store);
			} else if (langCode.equalsIgnoreCase("es")) {
				uriString = res.getString(R.string.us_es_store);
			} else {
				uriString = res.getString(R.string.us_en_store);
			}

		} else if ("ru".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.ru_store);

		} else if ("br".equalsIgnoreCase(regionCode)) {
			uriString = res.getString(R.string.br_store);

		} else {
			// Countries not listed get the US English page.
			uriString = res.getString(R.string.us_en_store);
		}

		browserIntent.setData(Uri.parse(uriString));
		// NEW_TASK opens the browser in its own task, and NO_HISTORY keeps it out of this task's
		// history.
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browserIntent);
	}

}
