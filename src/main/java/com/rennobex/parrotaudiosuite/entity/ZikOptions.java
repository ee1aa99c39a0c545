/*
 * Holds one shared, mutable record of headset settings and status: connection state, sound-effect
 * and noise-cancellation toggles, equalizer presets, battery state, firmware version and update
 * details, auto power off choices, and a fixed list of shop accessories. getInstance builds it
 * lazily, and the constructor calls init to fill defaults. clean() sets the disconnected flag and
 * runs init again, which then keeps the preset list and selected preset id. The friendly name and
 * firmware version are read from default SharedPreferences during init, and their setters write
 * them back. Only instance creation is synchronized; the other fields are plain reads and writes.
 */
package com.rennobex.parrotaudiosuite.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rennobex.parrotaudiosuite.activity.R;

import java.util.ArrayList;

/**
 * Keep all Zik options
 */
public class ZikOptions {
    /**
     * Tag passed to Log.e in init when the context is null.
     */
    private final static String TAG = ZikOptions.class.getSimpleName();
    private final static boolean DEBUG = false;


    /**
     * Assigned once inside the synchronized getInstance. Nothing shown resets it, so clean()
     * reinitializes this same object rather than replacing it.
     */
    private static volatile ZikOptions instance = null;
    /**
     * Static and set only by the constructor, so it keeps the context from the first getInstance
     * call. init and the two persisting setters use it for resources and default
     * SharedPreferences.
     */
    private static Context mContext;
    /**
     * init does not touch this flag, so it survives clean() and only changes through its setter.
     */
    private boolean mCannotConnectNeedUpgradeFirmware = false;
    /**
     * False until clean() runs. Once it is true, every later init keeps mEqualizerPresedId and the
     * mEQ list instead of resetting them. No shown code sets it back to false.
     */
    boolean disconnected;
    /**
     * This show the status of connection from Zik
     */
    private boolean isConnected;
    /**
     * Set to the current wall-clock time by setConnected(true) and cleared to 0 by init.
     */
    private long timeConnected;
    /**
     * Loureed flag
     */
    private boolean mLouReed;
    /**
     * Anc flagg
     */
    private boolean mNoiseCancellation;
    /**
     * Sound converting(sound effect)
     */
    private boolean mSoundEffect;
    /**
     * Equalizer enable
     */
    private boolean mEqualizer;
    /**
     * Angle sound effect
     */
    private int mAngleSoundEffect;
    /**
     * Room sound effect
     */
    private String mRoomSizeSoundEffect;

    /**
     * Friendly Name Zik
     */
    private String mFriendlyName;
    /**
     * Software version
     */
    private String mSoftwareVersion;
    /**
     * Software version of Zik with convert
     */
    private float mSoftwareVersionPars;
    /**
     * Number availabe update
     */
    private String mAvailableUpdate;
    /**
     * Url avaliabel Update
     */
    private String mUrlAvailableUpdate;
    /**
     * Size avaliabel Update
     */
    private int mSizeAvailableUpdate;
    /**
     * Array of preselte equalizer
     */
    private ArrayList<EQ_Zik> mEQ;
    /**
     * ID current equalizer
     */
    private int mEQUserId;
    /**
     * Index into mEQ that setEqualizerPresedValue edits. It is zeroed only on the first init, so
     * the selection survives clean().
     */
    private int mEqualizerPresedId;
    private ArrayList<Integer> mEqualizerPresedValue;
    /**
     * init resets this to ST_UNKNOWN, but mBatteryLevel is left at its last value.
     */
    private BatteryLevelType mBatteryLevelType;
    /**
     * Percentage batterylevel
     */
    private int mBatteryLevel;
    /**
     * Flag availabe updates
     */
    private boolean mVersionChecking;
    /**
     * Flag Auto Connect
     */
    private boolean mBTAutoConnect;
    /**
     * Flag ANC during the call
     */
    private boolean mAncDuringCall;
    /**
     * Count time Loureed animation
     */
    int numLouReed;
    /**
     * List Autopower off values
     */
    private ArrayList<Integer> autoPowerOffList;
    /**
     * Current Auto Power off id
     */
    private int autoPowerOff;
    /**
     * Showing notification
     */
    private boolean isNeedSuggestUpdate;
    /**
     * init does not reset this counter; it starts at 0 and changes only through its setter.
     */
    private int numberOpenMenu;
    /**
     * Acccesssories in the shop
     */
    private ArrayList<Accessories> acccessoriesList;
    /**
     * Cleared to null by each init.
     */
    private String macAddress;
    /**
     * isSync, isHeadDecetion, isEQModified and isShouldCheckAvailFirmware are reset to false by
     * init. isRequireNewFirmware is not reset.
     */
    private boolean isSync;
    private boolean isShouldCheckAvailFirmware;
    private boolean isHeadDecetion;
    private boolean isEQModified;
    private boolean isRequireNewFirmware;

    /**
     * Seven-value curves for the built-in presets. init passes them to EQ_Zik with ids 0 to 6 in
     * this order, and user is all zeros.
     */
    private static final float[] vocal =   {-3, -1, 3, 5, 4, 2, 1};
    private static final float[] pop   =   { 0,  0, 6, 5, 3, 1, 0};
    private static final float[] club  =   { 6,  3,-3, 3,-3, 4, 6};
    private static final float[] punchy=   { 6,  4, 2, 0, 2, 4, 6};
    private static final float[] deep  =   { 8,  6, 4, 2, 0, 0, 0};
    private static final float[] crystal = { 0,  0, 0, 2, 4, 6, 8};
    private static final float[] user =    { 0,  0, 0, 0, 0, 0, 0};

    /**
     * Private, so getInstance is the only way to construct this class. The context is stored
     * before init because init reads resources and preferences through it.
     */
    private ZikOptions(Context context) {
        mContext = context;
        init();
    }

    /**
     * The flag must be set before init so that init skips rebuilding the preset list and keeps the
     * selected preset id.
     */
    public void clean() {
        disconnected = true;
        init();
    }

    /**
     * Restores defaults for the whole record. Some fields are left untouched:
     * mCannotConnectNeedUpgradeFirmware, mBatteryLevel, mEQUserId, numberOpenMenu,
     * isRequireNewFirmware, and the update URL and size.
     */
    private void init() {
        isShouldCheckAvailFirmware = false;
        // flag for checking whether has been sync before
        this.isSync = false;
        this.isHeadDecetion = false;
  	    isEQModified = false;
  	    //Zik options
        isConnected = false;
        timeConnected = 0;
        mLouReed = false;
        // Defaults are noise cancellation, sound effect and equalizer all on, with a 120 angle and
        // the "living" room size.
        mNoiseCancellation = true;
        mSoundEffect = true;
        mEqualizer = true;
        mAngleSoundEffect = 120;
        mRoomSizeSoundEffect = "living";
        // Memorize current id preset eq for disconected
        if( !disconnected) {
	        // Runs only on the first init, before any clean().
	        mEqualizerPresedId = 0;
        }
        numLouReed = 0;

        // Values saved by setFriendlyName and setSoftwareVersion are restored here. String
        // resources are used when nothing has been saved yet.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        mFriendlyName = mPrefs.getString("voyager_friendly_name", (String) mContext.getResources().getText(R.string.voyager_default_name));
        // Goes through setSoftwareVersion, so mSoftwareVersionPars is derived and the version is
        // written back to preferences. The stored or default string must contain a dot, or the
        // split in setSoftwareVersion throws.
        setSoftwareVersion(mPrefs.getString("voyager_firmware_version", (String) mContext.getResources().getText(R.string.voyager_default_firmware_version)));
        
        // Only the update version string is cleared here. The URL and size keep their last values.
        mAvailableUpdate = null;
        mVersionChecking = true;
        this.mAncDuringCall = false;
        mBTAutoConnect = false;

        mBatteryLevelType = BatteryLevelType.ST_UNKNOWN;
        macAddress = null;

        if (mContext == null) {
            Log.e(TAG, "!!!!!!!!!!!!!! null mContext");
        }
        if( !disconnected) {
	        // Each preset's id equals its position, from 0 to 6, and id 6 is the user preset.
	        // getUserPositionEQ and getCurrentPositionEQ search this list by id.
	        mEQ = new ArrayList<>();
	        mEQ.add(new EQ_Zik(0, "Vocal", vocal) );
	        mEQ.add(new EQ_Zik(1, "Pop", pop) );
	        mEQ.add(new EQ_Zik(2, "Club", club) );
	        mEQ.add(new EQ_Zik(3, "Punchy", punchy) );
	        mEQ.add(new EQ_Zik(4, "Deep", deep) );
	        mEQ.add(new EQ_Zik(5, "Cristal", crystal) );
	        mEQ.add(new EQ_Zik(6, "User", user) );
        }

        //Default values of Auto Power Off
        int [] defaultPowerOffList = mContext.getResources().getIntArray(R.array.voyager_default_auto_power_off);
        // Copies the resource int array into a fresh list in the same order. autoPowerOff is then
        // reset to 0.
        autoPowerOffList = new ArrayList<>();
        for(int i = 0; i < defaultPowerOffList.length; i++) {
            autoPowerOffList.add(defaultPowerOffList[i]);
        }
        autoPowerOff = 0;

        isNeedSuggestUpdate = false;


        // Rebuilt on every init, so a list set through setAcccessoriesList is replaced after
        // clean(). Each item holds parallel resource-id arrays for page images, titles, bodies,
        // URLs and tracking events. Cases has 3 entries per array, cover 2, battery 1, and both
        // cables 2.
        acccessoriesList = new ArrayList<Accessories>();
        /**
         * For Shopping.
         */
        Accessories cases = new  Accessories();
        cases.setImgListResourceId(R.drawable.shopping_item_case);
        cases.setNameForList(R.string.shopping_cases_title_short);
        cases.setImgPageResourceId(new int[]{R.drawable.shopping_item_case_1, R.drawable.shopping_item_case_2, R.drawable.shopping_item_case_3});
        cases.setTitleResourceId(new int[]{R.string.shopping_cases_1_title, R.string.shopping_cases_2_title, R.string.shopping_cases_3_title} );
        cases.setBodyResourceId(new int[]{R.string.shopping_cases_1_body, R.string.shopping_cases_2_body, R.string.shopping_cases_3_body});
        cases.setPurchasUrlResourceId(new int[]{R.string.shopping_cases_1_url, R.string.shopping_cases_2_url, R.string.shopping_cases_3_url});
        cases.setPurchasTrackGAResourceId(new int[]{R.string.event_shop_cases_1,R.string.event_shop_cases_2,R.string.event_shop_cases_3});
        Accessories cover = new  Accessories();
        cover.setImgListResourceId(R.drawable.shopping_item_cover);
        cover.setNameForList(R.string.shopping_cover_title_short);
        cover.setImgPageResourceId(new int[]{R.drawable.shopping_item_cover_1, R.drawable.shopping_item_cover_2});
        cover.setTitleResourceId(new int[]{R.string.shopping_cover_1_title, R.string.shopping_cover_2_title} );
        cover.setBodyResourceId(new int[]{R.string.shopping_cover_1_body, R.string.shopping_cover_2_body});
        cover.setPurchasUrlResourceId(new int[]{R.string.shopping_cover_2_url, R.string.shopping_cover_2_url});
        cover.setPurchasTrackGAResourceId(new int[]{R.string.event_shop_cover_1,R.string.event_shop_cover_2 });
        Accessories battery = new  Accessories();
        battery.setImgListResourceId(R.drawable.shopping_item_battery);
        battery.setNameForList(R.string.shopping_battery_title_short);
        battery.setImgPageResourceId(new int[]{R.drawable.shopping_item_battery_1});
        battery.setTitleResourceId(new int[]{R.string.shopping_battery_1_title} );
        battery.setBodyResourceId(new int[]{R.string.shopping_battery_1_body});
        battery.setPurchasUrlResourceId(new int[]{R.string.shopping_battery_1_url});
        battery.setPurchasTrackGAResourceId(new int[]{R.string.event_shop_battery_1});
        Accessories usbcable = new  Accessories();
        usbcable.setImgListResourceId(R.drawable.shopping_item_usb_cable);
        usbcable.setNameForList(R.string.shopping_usb_cable_title_short);
        usbcable.setImgPageResourceId(new int[]{R.drawable.shopping_item_usb_cable_1, R.drawable.shopping_item_usb_cable_2});
        usbcable.setTitleResourceId(new int[]{R.string.shopping_usb_cable_1_title, R.string.shopping_usb_cable_2_title} );
        usbcable.setBodyResourceId(new int[]{R.string.shopping_usb_cable_1_body, R.string.shopping_usb_cable_2_body});
        usbcable.setPurchasUrlResourceId(new int[]{R.string.shopping_usb_cable_1_url, R.string.shopping_usb_cable_2_url});
        usbcable.setPurchasTrackGAResourceId( new int[]{R.string.event_shop_usb_1,R.string.event_shop_usb_2});
        Accessories jackcable = new  Accessories();
        jackcable.setImgListResourceId(R.drawable.shopping_item_jack_cable);
        jackcable.setNameForList(R.string.shopping_jack_cable_title_short);
        jackcable.setImgPageResourceId(new int[]{R.drawable.shopping_item_jack_cable_1, R.drawable.shopping_item_jack_cable_2});
        jackcable.setTitleResourceId(new int[]{R.string.shopping_jack_cable_1_title, R.string.shopping_jack_cable_2_title} );
        jackcable.setBodyResourceId(new int[]{R.string.shopping_jack_cable_1_body, R.string.shopping_jack_cable_2_body});
        jackcable.setPurchasUrlResourceId(new int[]{R.string.shopping_jack_cable_1_url, R.string.shopping_jack_cable_2_url});
        jackcable.setPurchasTrackGAResourceId( new int[]{R.string.event_shop_jack_1, R.string.event_shop_jack_2});
        // The order of these add calls sets the order in the list: cases, cover, battery, USB
        // cable, jack cable.
        acccessoriesList.add(cases);
        acccessoriesList.add(cover);
        acccessoriesList.add(battery);
        acccessoriesList.add(usbcable);
        acccessoriesList.add(jackcable);
    }

    /**
     * Returns the live list, so changes made by the caller show up here until the next init.
     */
    public ArrayList<Accessories> getAcccessoriesList() {
        return acccessoriesList;
    }

    public void setAcccessoriesList(ArrayList<Accessories> acccessoriesList) {
        this.acccessoriesList = acccessoriesList;
    }

    /**
     * Synchronized so two threads cannot each build an instance. The context argument is used only
     * on the first call.
     */
    public static synchronized ZikOptions getInstance(Context context){
        if(instance == null) {
            instance = new ZikOptions(context);
        }
        return instance;
    }

    public int getNumberOpenMenu() {
        return numberOpenMenu;
    }

    public boolean isEQModified() {
		return isEQModified;
	}

	public void setEQModified(boolean isEQModified) {
		this.isEQModified = isEQModified;
	}

    /**
     * Counter for the LouReed animation. init resets it to 0, and incrementNumLouReed adds one per
     * call.
     */
    public int getNumLouReedAnimated() {
        return numLouReed;
    }
    public void setNumLouReedAnimated(int num) {
        numLouReed = num;
    }
    public void incrementNumLouReed() {
        numLouReed++;
    }
    public void setNumberOpenMenu(int numberOpenMenu) {
        this.numberOpenMenu = numberOpenMenu;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Only a true value stamps the time. Setting false keeps the last connect timestamp, so
     * getTimeConnected still reports when the last connection began.
     */
    public void setConnected(boolean isConnected) {
        if(isConnected) {
            timeConnected = System.currentTimeMillis();
        }
        this.isConnected = isConnected;

    }

    public long getTimeConnected() {
        return timeConnected;
    }

    public void setTimeConnected(long timeConnected) {
        this.timeConnected = timeConnected;
    }

    public boolean isNoiseCancellation() {
        return mNoiseCancellation;
    }

    public void setNoiseCancellation(boolean mNoiseCancellation) {
        this.mNoiseCancellation = mNoiseCancellation;
    }

    public boolean isSoundEffect() {
        return mSoundEffect;
    }

    public void setSoundEffect(boolean mSoundEffect) {
        this.mSoundEffect = mSoundEffect;
    }

    public boolean isEqualizer() {
        return mEqualizer;
    }

    public void setEqualizer(boolean mEqualizer) {
        this.mEqualizer = mEqualizer;
    }

    public int getAngleSoundEffect() {
        return mAngleSoundEffect;
    }

    public void setAngleSoundEffect(int mAngleSoundEffect) {
        this.mAngleSoundEffect = mAngleSoundEffect;
    }

    public String getRoomSizeSoundEffect() {
        return mRoomSizeSoundEffect;
    }

    public void setRoomSizeSoundEffect(String mRoomSizeSoundEffect) {
        this.mRoomSizeSoundEffect = mRoomSizeSoundEffect;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    /**
     * Writes to preferences with a synchronous commit before updating the field, so the next init
     * reads the new name back.
     */
    public void setFriendlyName(String mFriendlyName) {
        SharedPreferences mPrefs;
        SharedPreferences.Editor mEditor;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mEditor = mPrefs.edit();
        mEditor.putString("voyager_friendly_name", mFriendlyName);
        mEditor.commit();
        this.mFriendlyName = mFriendlyName;
    }

    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    /**
     * Derives a float from the first two dot-separated parts, truncating the second part to two
     * characters. "1.52.3" gives "1.52", so 1.52f, and "2.123" gives "2.12". A string with no dot
     * throws ArrayIndexOutOfBoundsException before anything is stored.
     */
    public void setSoftwareVersion(String softwareVersion) {
        String s1 = softwareVersion.split("\\.")[1];
        if (s1.length() > 2) s1 = s1.substring(0, 2);
        String value = softwareVersion.split("\\.")[0] + "." + s1;
        float trueValue = 0.0f;
        try {
            // A second part that is not numeric, such as "1.a", makes parsing fail, and 0.0f is
            // stored. Note that "1.5" and "1.50" both parse to 1.5f.
            trueValue = Float.parseFloat(value);
        } catch (Exception ignored) {}
        mSoftwareVersionPars = trueValue;
        mSoftwareVersion = softwareVersion;
        SharedPreferences mPrefs;
        SharedPreferences.Editor mEditor;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mEditor = mPrefs.edit();
        // Persists the raw string with a synchronous commit, not the parsed float.
        mEditor.putString("voyager_firmware_version", mSoftwareVersion);
        mEditor.commit();
    }

    public String getAvailableUpdate() {
        return mAvailableUpdate;
    }

    public void setAvailableUpdate(String mAvailableUpdate) {
        this.mAvailableUpdate = mAvailableUpdate;
    }

    public ArrayList<EQ_Zik> getEQ() {
        return mEQ;
    }

    public void setEQ(ArrayList<EQ_Zik> mEQ) {
        this.mEQ = mEQ;
    }

    public int getEqualizerPresedId() {
        return mEqualizerPresedId;
    }

    public void setEqualizerPresedId(int mEqualizerPresed) {
        mEqualizerPresedId = mEqualizerPresed;
    }

    public ArrayList<Integer> getEqualizerPresedValue() {
        return mEqualizerPresedValue;
    }

    /**
     * Replaces the parametric values of the preset at list position mEqualizerPresedId. In the
     * default list that position equals the preset id. The index must lie within mEQ.
     */
    public void setEqualizerPresedValue(float[] value) {
        mEQ.get(getEqualizerPresedId()).setParametric(value);

    }

    public int getEQUserId() {
        return mEQUserId;
    }

    public void setEQUserId(int mEQUserId) {
        this.mEQUserId = mEQUserId;
    }

    /**
     * Returns the list position of id 6, which is 6 in the default list. It falls back to 0 if no
     * preset has that id.
     */
    public int getUserPositionEQ() {
        int position = 0;
        for(int i = 0; i < mEQ.size(); i++) {
            EQ_Zik eq = mEQ.get(i);
            if(6 == eq.getId()) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Returns the position whose id matches mEQUserId, or 6 when none matches. For example, with
     * the default list an id of 3 gives 3 and an id of 9 gives 6. mEQUserId starts at 0 and init
     * does not reset it.
     */
    public int getCurrentPositionEQ() {
        int position = 6;
        for(int i = 0; i < mEQ.size(); i++) {
            EQ_Zik eq = mEQ.get(i);
            if(mEQUserId == eq.getId()) {
                position = i;
                break;
            }
        }
        return position;
    }

    public int getSizeAvailableUpdate() {
        return mSizeAvailableUpdate;
    }

    public void setSizeAvailableUpdate(int size) {
        mSizeAvailableUpdate = size;
    }

    public String getUrlAvailableUpdate() {
        return mUrlAvailableUpdate;
    }

    public void setUrlAvailableUpdate(String url) {
        mUrlAvailableUpdate = url;
    }

    public void setBatteryLevel(int level) {
        mBatteryLevel = level;
    }

    public void setBatteryLevelType(BatteryLevelType batteryLevelType) {
        mBatteryLevelType = batteryLevelType;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public BatteryLevelType getBatteryLevelType() {
        return mBatteryLevelType;
    }

    public boolean getVersionChecking() {
        return mVersionChecking;
    }

    public void setVersionChecking(boolean check) {
        mVersionChecking = check;
    }

    public boolean isAncDuringCall() {
        return mAncDuringCall;
    }

    public void setAncDduringCall(boolean mAncDuringCall) {
        this.mAncDuringCall = mAncDuringCall;
    }

    public boolean isBTAutoConnect() {
        return mBTAutoConnect;
    }

    public void setBTAutoConnect(boolean mBTAutoConnect) {
        this.mBTAutoConnect = mBTAutoConnect;
    }

    public float getSoftwareVersionPars() {
        return mSoftwareVersionPars;
    }

    /**
     * Overrides the derived value without changing mSoftwareVersion or the saved preference. The
     * next setSoftwareVersion call or init replaces it.
     */
    public void setSoftwareVersionPars(float mSoftwareVersionPars) {
        this.mSoftwareVersionPars = mSoftwareVersionPars;
    }

    /**
     * ST_UNKNOWN is the value init restores. The other states come only from setBatteryLevelType.
     */
    public enum BatteryLevelType {
        ST_UNKNOWN,
        ST_DISCHARGING,
        ST_CHARGING,
        ST_CHARGED
    }

    public ArrayList<Integer> getAutoPowerOffList() {
        return autoPowerOffList;
    }

    public void setAutoPowerOffList(ArrayList<Integer> autoPowerOffList) {
        this.autoPowerOffList = autoPowerOffList;
    }

    public int getAutoPowerOff() {
        return autoPowerOff;
    }

    public void setAutoPowerOff(int autoPowerOff) {
        this.autoPowerOff = autoPowerOff;
    }

    /**
     * Not cleared by init or clean(), so the flag stays set until it is changed through its
     * setter.
     */
    public boolean isCannotConnectNeedUpgradeFirmware() {
        return mCannotConnectNeedUpgradeFirmware;
    }

    public void setCannotConnectNeedUpgradeFirmware(boolean cannotConnectNeedUpgradeFirmware) {
        this.mCannotConnectNeedUpgradeFirmware = cannotConnectNeedUpgradeFirmware;
    }


    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean isSync) {
        this.isSync = isSync;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public boolean isNeedSuggestUpdate() {
        return isNeedSuggestUpdate;
    }

    public void setNeedSuggestUpdate(boolean b) {
        isNeedSuggestUpdate = b;
    }

    public boolean isShouldCheckAvailFirmware() {
        return isShouldCheckAvailFirmware;
    }

    /**
     * init resets this to false, so the request to check firmware does not survive clean().
     */
    public void setShouldCheckAvailFirmware(boolean isShouldCheckAvailFirmware) {
        this.isShouldCheckAvailFirmware = isShouldCheckAvailFirmware;
    }

    public boolean isHeadDecetion() {
        return isHeadDecetion;
    }

    public void setHeadDecetion(boolean isHeadDecetion) {
        this.isHeadDecetion = isHeadDecetion;
    }

    public boolean isLouReed() {
        return mLouReed;
    }

    public void setLouReed(boolean mLouReed) {
        this.mLouReed = mLouReed;
    }

    public boolean isRequireNewFirmware() {
        return isRequireNewFirmware;
    }

    /**
     * Unlike most flags here, this one keeps its value across clean().
     */
    public void setRequireNewFirmware(boolean isRequireNewFirmware) {
        this.isRequireNewFirmware = isRequireNewFirmware;
    }
}
