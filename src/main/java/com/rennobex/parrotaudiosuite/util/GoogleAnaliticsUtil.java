/*
 * Reports app and device state to Google Analytics through one static Tracker. init must run
 * first: it reads a resource flag and the user's "enabled_gan" preference, sets isEnabled, and
 * creates either a debug tracker or the EasyTracker one. Every public method other than init
 * checks isEnabled, then builds label strings and passes them to the private sendEvent and
 * sendTiming helpers. Device state comes from the ZikOptions and ZikmuOptions singletons.
 * Connection counters, a once-only flag and per-type source counts are kept in the default
 * SharedPreferences, so some events go out once, or only when a count changes.
 */
package com.rennobex.parrotaudiosuite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.entity.ZikOptions;
import com.rennobex.parrotaudiosuite.entity.ZikmuOptions;
import com.rennobex.parrotaudiosuite.xmlparser.Source;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract and with only static members, so it is used through the class and never instantiated.
 */
public abstract class GoogleAnaliticsUtil {
	private static final String				TAG				= GoogleAnaliticsUtil.class.getSimpleName();
	private static final boolean			DEBUG			= false;

	/**
	 * Label text used when there is no current source type to report.
	 */
	private static final String				EMPTY			= "empty";

	/**
	 * Category strings are sent to the tracker exactly as written, so editing one changes the
	 * category under which events are reported.
	 */
	private static final String				CATEGORY_APP_CONNECTED				= "AppConnnected";
	private static final String				CATEGORY_APP_DISCONNECTED			= "AppDisConnnected";
	private static final String				CATEGORY_APP_OPEN_MENU				= "App open Menu";
	private static final String				CATEGORY_DEVICE_CONNECTION_UPTIME	= "Devices connection uptime";

	private static final String				ACTION_DEVICE				= "Device";
	private static final String				ACTION_FIRST_DEVICE_CONNECTION	= "FirstDeviceConnection";
	private static final String				ACTION_VERSION_DEVICE			= "Versions for device";
	private static final String				ACTION_ZIK_CONNECTED			= "Zik Connected";
	private static final String				ACTION_ZIKMU_CONNECTED			= "Zikmu Connected";
	private static final String				ACTION_ZIKMU_MAC			= "ZikmuMAC";
	private static final String				ACTION_ZIK_MAC			= "ZikMAC";

	private static final String				NAME_ZIKMU_CONNECTION_UPTIME	= "Zikmu connection uptime";
	private static final String				NAME_ZIK_CONNECTION_UPTIME		= "Zik connection uptime";     

	private static final String				LABEL_VERSION					= "Version";
	private static final String				LABEL_ZIK						= "Zik";
	private static final String				LABEL_ZIKMU						= "Zikmu";
	private static final String				LABEL_ZIK_AND_ZIKMU				= "Zik&Zikmu";

	/**
	 * Preference keys holding the last reported count per source type; trackAudioInputWithUpnp
	 * compares against them to detect changes.
	 */
	private static final String STORE_NUMBERS_UPNP = "store_numbers_upnp";
	private static final String STORE_NUMBERS_SPDIF = "store_numbers_spdif";
	private static final String STORE_NUMBERS_BT = "store_numbers_bt";
	private static final String STORE_NUMBERS_SAMBA = "store_numbers_samba";
	private static final String STORE_NUMBERS_LINEIN = "store_numbers_linein";
	private static final String STORE_NUMBERS_IPOD = "store_numbers_ipod";
	private static final String STORE_NUMBERS_RENDERER = "store_numbers_renderer";
		

	/**
	 * Stays false until init turns it on, and is the gate checked by every public reporting
	 * method.
	 */
	private static boolean					isEnabled		= false;

	/**
	 * Kept from init and used for preferences and the option singletons, so any reporting call
	 * before init has no context.
	 */
	private static Context					mContext;

	/**
	 * Assigned only when init finds both the resource flag and the user preference on; the private
	 * send helpers use it without a null check, so they rely on callers having tested isEnabled.
	 */
	private static Tracker	mTracker;

	/**
	 * Init Googel Analytics Tracker based on settings.
	 * @param context
	 */
	public static void init(Context context) {
		mContext = context;
		// Build-level switch: when this resource is false, no preference is read and no tracker is
		// created.
		isEnabled = mContext.getResources().getBoolean(R.bool.ga_enabled);
		if (isEnabled) {
			// A user who never touched the setting counts as opted in, because the default is
			// true.
			boolean userEnabled = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("enabled_gan", true); 
			if (userEnabled) {
				// Debug builds get a tracker for a tracking id from resources, created from the
				// application context; other builds configure EasyTracker with the given context
				// and take its tracker.
				if (AppConfig.isDebug(mContext)) {
					GoogleAnalytics ga = GoogleAnalytics.getInstance(mContext.getApplicationContext());
			        mTracker = ga.getTracker(mContext.getString(R.string.ga_trackingId_Timofey));

				} else {
					EasyTracker mEasyTracker = EasyTracker.getInstance();
					mEasyTracker.setContext(context);
	
					// Get a Tracker instance
					mTracker = EasyTracker.getTracker();
				}
			} else {
				//user disabled usage statistics sending
				isEnabled = false;
			}
		}
	}

	/**
	 * Log View event.
	 * 
	 * @param nameView
	 *            Name of the view (the activity).
	 */
	public static void sendView(String nameView) {
		if (isEnabled) {
			mTracker.sendView(nameView);
		}
	}

	/**
	 * Log Event.
	 *
	 * @param category
	 * @param action
	 * @param label
	 */
	private static void sendEvent(String category, String action, String label) {
		// Convenience overload that sends the event with no numeric value.
		sendEvent(category, action, label, null);
	}

	/**
	 * Log Event.
	 * 
	 * @param category Really the name of the view(activity) on which the action occurred.
	 * @param action The action(What happened). In case of press - UI element that was pressed.
	 * @param label
	 * @param value
	 */
	private static void sendEvent(String category, String action, String label, Long value) {
		mTracker.sendEvent(category, action, label, value);
	}
	
	/**
	 * Sends the specified timing information hit to Google Analytics.
	 *
	 * @param category The category.
	 * @param intervalInMilliseconds The time in milliseconds.
	 * @param name The name of the variable.
	 * @param label The label.
	 */
	private static void sendTiming(String category, long intervalInMilliseconds, String name, String label) {
		mTracker.sendTiming(category, intervalInMilliseconds, name, label);
	}

	/**
	 * Send event about opening menu in Zik.
	 */
	public static void zikOpenMenu() {
		if (isEnabled) {
			ZikOptions mZikOptions = ZikOptions.getInstance(mContext);
			// Events are produced only while the Zik reports itself connected. Five separate
			// events share one category and action, so only the label tells the settings groups
			// apart.
			if (mZikOptions.isConnected()) {
				StringBuilder sb = new StringBuilder();

				if (mZikOptions.isLouReed()) {
					sb.append("LOUREED is ON");
				} else {
					sb.append("LOUREED is OFF");
				}
				sendEvent(CATEGORY_APP_OPEN_MENU, ACTION_ZIK_CONNECTED, sb.toString());

				sb = new StringBuilder();
				if (mZikOptions.isNoiseCancellation()) {
					sb.append("ANC is ON");
				} else {
					sb.append("ANC is OFF");
				}
				sb.append(", ");
				if (mZikOptions.isAncDuringCall()) {
					sb.append("ANCDC is ON");
				} else {
					sb.append("ANCDC is OFF");
				}
				sendEvent(CATEGORY_APP_OPEN_MENU, ACTION_ZIK_CONNECTED, sb.toString());

				sb = new StringBuilder();

				if (mZikOptions.isSoundEffect()) {
					sb.append("PCH is ON");
				} else {
					sb.append("PCH is OFF");
				}
				sb.append(" - ");
				// Label shape is "PCH is ON - <room size> - <angle>", with both values appended
				// through their string form.
				sb.append(mZikOptions.getRoomSizeSoundEffect());
				sb.append(" - ");
				sb.append(mZikOptions.getAngleSoundEffect());

				sendEvent(CATEGORY_APP_OPEN_MENU, ACTION_ZIK_CONNECTED, sb.toString());

				sb = new StringBuilder();

				if (mZikOptions.isEqualizer()) {
					sb.append("EQ is ON");
				} else {
					sb.append("EQ is OFF");
				}
				// With an empty EQ list the label is just "EQ is ON" or "EQ is OFF". Otherwise the
				// first seven parametric values of the preset at the user's position are joined
				// with commas, giving "EQ is ON - v0,v1,...,v6".
				if (mZikOptions.getEQ().size() != 0) {
					sb.append(" - ");
					for (int i = 0; i < 7; i++) {
						sb.append(mZikOptions.getEQ().get(mZikOptions.getUserPositionEQ()).getParametric()[i]);
						// if not last
						if (i != 6) {
							sb.append(",");
						}
					}
				}
				sendEvent(CATEGORY_APP_OPEN_MENU, ACTION_ZIK_CONNECTED, sb.toString());

				sb = new StringBuilder();
				if (mZikOptions.isBTAutoConnect()) {
					sb.append("BTAC is ON");
				} else {
					sb.append("BTAC is OFF");
				}
				sendEvent(CATEGORY_APP_OPEN_MENU, ACTION_ZIK_CONNECTED, sb.toString());
			}
		}
	}

	/**
	 * Send event about opening menu in ZiKMU.
	 */
	public static void zikMuOpenMenu() {
		if (isEnabled) {
			ZikmuOptions mZikmuOptions = ZikmuOptions.getInstance(mContext);
			// Only a connected Zikmu is reported. Seven events follow: audio effects, EQ, Wi-Fi,
			// samba count, upnp count, current source and auto-update, all under the same category
			// and action.
			if (mZikmuOptions.isConnected()) {
				// Send information about Audio options.
				StringBuilder sb = new StringBuilder();

				if (mZikmuOptions.isAudioEffectsEnabled()) {
					sb.append("Audio FX is ON");
				} else {
					sb.append("Audio FX is OFF");
				}

				sb.append(", ");
				// Builds one combined label, e.g. "Audio FX is ON, RoomSize: <room>, RoomPosition:
				// <pos>, Bassboost is OFF, Rampup is ON".
				sb.append("RoomSize: ").append(mZikmuOptions.getAudioConfigRoom());
				sb.append(", ");
				sb.append("RoomPosition: ").append(mZikmuOptions.getAudioConfigPosition());

				sb.append(", ");
				if (mZikmuOptions.isBassBoost()) {
					sb.append("Bassboost is ON");
				} else {
					sb.append("Bassboost is OFF");
				}

				sb.append(", ");
				if (mZikmuOptions.isRampUp()) {
					sb.append("Rampup is ON");
				} else {
					sb.append("Rampup is OFF");
				}

				sendEvent(CATEGORY_APP_OPEN_MENU, ACTION_ZIKMU_CONNECTED, sb.toString());

				// Send information about EQ options.
				sb = new StringBuilder();

				if (mZikmuOptions.isEqualizerEnabled()) {
					sb.append("EQ is ON");
				} else {
					sb.append("EQ is OFF");
				}

				sb.append(" - ");

				// The EQ list is not checked for emptiness here, so it must hold an entry at
				// getUserPositionEQ with at least seven parametric values.
				for (int i = 0; i < 7; i++) {
					sb.append(mZikmuOptions.getEQ().get(mZikmuOptions.getUserPositionEQ()).getParametric()[i]);
					// if not last
					if (i != 6) {
						sb.append(",");
					}
				}
				sendEvent(CATEGORY_APP_OPEN_MENU, ACTION_ZIKMU_CONNECTED, sb.toString());

				// Send information about wi-fi option, count of wi-fi spots,
				// active device and software automatic update.
				sb = new StringBuilder();
				if (mZikmuOptions.isWifiEnabled()) {
					String wifiState = "Wifi: ON";
					if (mZikmuOptions.getWifiSource() != null) {
						// Wi-Fi is reported as "default" when the current source's SSID contains
						// the fixed substring; with no Wi-Fi source, or any other SSID, it stays
						// "Wifi: ON".
						if (mZikmuOptions.getWifiSource().getSsid().contains("SoloNet")) {
							wifiState = "Wifi: default";
						}
					}
					sb.append(wifiState);
				} else {
					sb.append("Wifi: OFF");
				}

				sendEvent(CATEGORY_APP_OPEN_MENU, ACTION_ZIKMU_CONNECTED, sb.toString());

				int numOfSambaSources = 0;
				int numOfUpnpSources = 0;

				List<Source> sources = mZikmuOptions.getSourcesList();
				// A null list leaves both counts at 0, and both events are still sent. Source
				// types other than samba and upnp are not counted.
				if (sources != null) {
					for (Source source : sources) {
						if (source.getType().equals("samba")) {
							numOfSambaSources++;
						} else if (source.getType().equals("upnp")) {
							numOfUpnpSources++;
						}
					}
				}

				sendEvent(CATEGORY_APP_OPEN_MENU, ACTION_ZIKMU_CONNECTED, "numOfSambaSources: " + numOfSambaSources);
				sendEvent(CATEGORY_APP_OPEN_MENU, ACTION_ZIKMU_CONNECTED, "numOfUpnpSources: " + numOfUpnpSources);

				sb = new StringBuilder();
				sb.append("CurrentSourceType: ");

				// Both the active source and its source value must be non-null; otherwise the
				// label becomes "CurrentSourceType: empty".
				if (mZikmuOptions.getActiveSource() != null
						&& mZikmuOptions.getActiveSource().getSource() != null) {

					sb.append(mZikmuOptions.getActiveSource().getSource());
				} else {
					sb.append(EMPTY);
				}

				sendEvent(CATEGORY_APP_OPEN_MENU, ACTION_ZIKMU_CONNECTED, sb.toString());

				sb = new StringBuilder();

				if (mZikmuOptions.isAutoUpdate()) {
					sb.append("softwareAutomaticUpdate is ON");
				} else {
					sb.append("softwareAutomaticUpdate is OFF");
				}

				sendEvent(CATEGORY_APP_OPEN_MENU, ACTION_ZIKMU_CONNECTED, sb.toString());
			}
		}
	}

	/**
	 * Send event that Zik disconnected -> send connection uptime.
	 */
	public static void zikDisConnnected() {
		if (isEnabled) {
			ZikOptions mZikOptions = ZikOptions.getInstance(mContext);

			// A stored time of 0 means no connect time is recorded, so no timing is sent.
			// Resetting it to 0 stops a repeated disconnect from sending a second uptime. Example:
			// connected at 1,000,000 ms, now 1,090,000 ms, so a 90,000 ms timing is sent.
			if (mZikOptions.getTimeConnected() != 0) {
				long time = System.currentTimeMillis() - mZikOptions.getTimeConnected();
				sendTiming(CATEGORY_DEVICE_CONNECTION_UPTIME, time, NAME_ZIK_CONNECTION_UPTIME, "");
				mZikOptions.setTimeConnected(0);
			}

			StringBuilder sb = new StringBuilder();
			sb.append(ACTION_VERSION_DEVICE).append(": ").append(LABEL_ZIK);
			String version = mZikOptions.getSoftwareVersion();
			// Sent even when no timing was sent, with action "Versions for device: Zik" and label
			// "Zik Version: <version>". A null version is concatenated as the text "null".
			sendEvent(CATEGORY_APP_DISCONNECTED, sb.toString(), LABEL_ZIK + " " + LABEL_VERSION + ": " + version);
		}
	}

	/**
	 * Send event that Zikmu disconnected -> send connection uptime.
	 */
	public static void zikMuDisConnnected() {
		if (isEnabled) {
			ZikmuOptions mZikmuOptions = ZikmuOptions.getInstance(mContext);

			// Same uptime handling as for the Zik, but the label uses the firmware version rather
			// than the software version.
			if (mZikmuOptions.getTimeConnected() != 0) {
				long time = System.currentTimeMillis() - mZikmuOptions.getTimeConnected();
				sendTiming(CATEGORY_DEVICE_CONNECTION_UPTIME, time, NAME_ZIKMU_CONNECTION_UPTIME, "");
				mZikmuOptions.setTimeConnected(0);
			}

			StringBuilder sb = new StringBuilder();
			sb.append(ACTION_VERSION_DEVICE).append(": ").append(LABEL_ZIKMU);
			String version = mZikmuOptions.getFirmwareVersion();
			sendEvent(CATEGORY_APP_DISCONNECTED, sb.toString(), LABEL_ZIKMU + " " + LABEL_VERSION + ": " + version);
		}
	}

	/**
	 * Send information about Zik connection.
	 * Send the event of first Zik connection.
	 */
	public static void trackZikConnection() {
		if (isEnabled) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			// The counter is incremented and committed before it is tested, so the very first Zik
			// connection on this install sees the value 1.
			int numOfZik = sharedPrefs.getInt("num_zik_connected", 0);

			numOfZik++;
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("num_zik_connected", numOfZik);
			editor.commit();

			int numOfZikMu = sharedPrefs.getInt("num_zikmu_connected", 0);

			// The first-connection event is sent only when the count has just become 1. If a Zikmu
			// had connected before (e.g. numOfZikMu = 3), the combined "Zik&Zikmu" event is sent
			// as well.
			if (numOfZik == 1) {
				sendEvent(CATEGORY_APP_CONNECTED, ACTION_FIRST_DEVICE_CONNECTION, LABEL_ZIK);
				if (numOfZikMu > 0) {
					sendEvent(CATEGORY_APP_CONNECTED, ACTION_FIRST_DEVICE_CONNECTION,
							LABEL_ZIK_AND_ZIKMU);
				}
			}
			
			// After the increment this holds for any non-negative stored count, so the address
			// event goes out on each connection whose address is known.
			if (numOfZik > 0) {
				String macAddress = ZikOptions.getInstance(mContext).getMacAddress();
				if (macAddress != null) {
					sendEvent(CATEGORY_APP_CONNECTED, ACTION_ZIK_MAC, macAddress);
				}
			}
		}
	}

	/**
	 * Send information about ZiKMU connection.
	 * Send the event of first ZiKMU connection.
	 */
	public static void trackZikMuConnection() {
		if (isEnabled) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			// The Zik count is only read here, and the Zikmu counter is incremented. This mirrors
			// trackZikConnection with the roles swapped.
			int numOfZik = sharedPrefs.getInt("num_zik_connected", 0);
			int numOfZikMu = sharedPrefs.getInt("num_zikmu_connected", 0);

			numOfZikMu++;
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("num_zikmu_connected", numOfZikMu);
			editor.commit();

			if (numOfZikMu == 1) {
				sendEvent(CATEGORY_APP_CONNECTED, ACTION_FIRST_DEVICE_CONNECTION, LABEL_ZIKMU);
				if (numOfZik > 0) {
					sendEvent(CATEGORY_APP_CONNECTED, ACTION_FIRST_DEVICE_CONNECTION,
							LABEL_ZIK_AND_ZIKMU);
				}
			}
			
			if (numOfZikMu > 0) {
				String macAddress = ZikmuOptions.getInstance(mContext).getMacAddress();
				if (macAddress != null) {
					sendEvent(CATEGORY_APP_CONNECTED, ACTION_ZIKMU_MAC, macAddress);
				}
			}

		}
	}

	/**
	 * Send development version of Zik, if Zik is connecting.
	 *
	 * @param version
	 *            Version of software
	 */
	public static void sendZikVersion(String version) {
		if (isEnabled) {
			final String labelVersion = LABEL_ZIK + " " + LABEL_VERSION;
			StringBuilder sb = new StringBuilder();
			sb.append(ACTION_DEVICE).append(": ").append(LABEL_ZIK);

			// Example: version "1.2" gives action "Device: Zik" and label "Zik Version: 1.2".
			sendEvent(CATEGORY_APP_CONNECTED, sb.toString(), labelVersion + ": " + version);
		}
	}

	/**
	 * Send development version of ZiKMU, if ZiKMU is connecting.
	 *
	 * @param version
	 *            Version of software
	 */
	public static void sendZikMuVersion(String version) {
		if (isEnabled) {
			final String labelVersion = LABEL_ZIKMU + " " + LABEL_VERSION;
			StringBuilder sb = new StringBuilder();
			sb.append(ACTION_DEVICE).append(": ").append(LABEL_ZIKMU);
			sendEvent(CATEGORY_APP_CONNECTED, sb.toString(), labelVersion + ": " + version);
		}
	}

	/**
	 * send one event that ganalytics disabled
	 */
	public static void trackDisableGAN() {
		if (isEnabled) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			// The persisted flag makes this event go out at most once per preference store. The
			// flag is committed before sending, and the event has no action or label.
			boolean wasSent = sharedPrefs.getBoolean("gan_disabled_was_sent", false);
			if (!wasSent) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean("gan_disabled_was_sent", true);
				editor.commit();

				sendEvent("UserDisableGAN", null, null);
			}
		}
	}

	/**
	 * Count audio sources by type and send events to ganalytics when the numbers changed.
	 * @param sourceList
	 */
	public static void trackAudioInputWithUpnp(ArrayList<Source> sourceList) {
		// A null or empty list does nothing: nothing is stored and nothing is sent.
		if (isEnabled && sourceList != null && !sourceList.isEmpty()) {
			int numberUpnp = 0, numberSpdif = 0, numberBt = 0,	numberSamba = 0, numberLinein = 0, numberIpod = 0, numberRenderer = 0;

			boolean toSend = false;

			// Each type string is compared separately, so a type matching none of the seven names
			// is simply not counted.
			for (Source source : sourceList) {
				if (source.getType().equals("upnp")) {
					numberUpnp++;
				}
				if (source.getType().equals("spdif")) {
					numberSpdif++;
				}
				if (source.getType().equals("bluetooth")) {
					numberBt++;
				}
				if (source.getType().equals("samba")) {
					numberSamba++;
				}
				if (source.getType().equals("line-in")) {
					numberLinein++;
				}
				if (source.getType().equals("ipod")) {
					numberIpod++;
				}
				if (source.getType().equals("renderer")) {
					numberRenderer++;
				}
			}

			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// A missing key reads as -1, which no count equals, so the first call stores every
			// count and sends. Only counts that changed are written to the editor.
			if (numberUpnp != sharedPrefs.getInt(STORE_NUMBERS_UPNP, -1)) {
				//store
				editor.putInt(STORE_NUMBERS_UPNP, numberUpnp);
				toSend = true;
			}
			if (numberSpdif != sharedPrefs.getInt(STORE_NUMBERS_SPDIF, -1)) {
				//store
				editor.putInt(STORE_NUMBERS_SPDIF, numberSpdif);
				toSend = true;
			}
			if (numberBt != sharedPrefs.getInt(STORE_NUMBERS_BT, -1)) {
				//store
				editor.putInt(STORE_NUMBERS_BT, numberBt);
				toSend = true;
			}
			if (numberSamba != sharedPrefs.getInt(STORE_NUMBERS_SAMBA, -1)) {
				//store
				editor.putInt(STORE_NUMBERS_SAMBA, numberSamba);
				toSend = true;
			}
			if (numberLinein != sharedPrefs.getInt(STORE_NUMBERS_LINEIN, -1)) {
				//store
				editor.putInt(STORE_NUMBERS_LINEIN, numberLinein);
				toSend = true;
			}
			if (numberIpod != sharedPrefs.getInt(STORE_NUMBERS_IPOD, -1)) {
				//store
				editor.putInt(STORE_NUMBERS_IPOD, numberIpod);
				toSend = true;
			}
			if (numberRenderer != sharedPrefs.getInt(STORE_NUMBERS_RENDERER, -1)) {
				//store
				editor.putInt(STORE_NUMBERS_RENDERER, numberRenderer);
				toSend = true;
			}

			// When any single count differs, all seven counts are sent. Example: stored upnp 2,
			// now 3, others unchanged, so only upnp is rewritten but seven events go out. Samba is
			// reported under the action "samba-in".
			if (toSend) {
				//commit
				editor.commit();
				//send events
				final String category = "AudioInput";
				sendEvent (category, "upnp", String.valueOf(numberUpnp));
				sendEvent (category, "spdif", String.valueOf(numberSpdif));
				sendEvent (category, "bluetooth", String.valueOf(numberBt));
				sendEvent (category, "samba-in", String.valueOf(numberSamba));
				sendEvent (category, "line-in", String.valueOf(numberLinein));
				sendEvent (category, "ipod", String.valueOf(numberIpod));
				sendEvent (category, "renderer", String.valueOf(numberRenderer));
			}
		}
	}

	public static void trackShopPurchase(String region, String trackString) {
		if (isEnabled) {
			// The region becomes the event action and trackString the label.
			sendEvent("ShopPurchase", region, trackString);
		}			
	}
}
