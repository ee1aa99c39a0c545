/*
 * Keeps one shared, in-memory picture of the connected speaker: per-source volumes, equalizer
 * presets and the selected preset, audio-effect switches, firmware details, Wi-Fi and Ethernet
 * state, and the media-browsing position. getInstance builds the single object on the first call.
 * Its constructor stores the context and runs init, which fills in defaults and reads the friendly
 * name and firmware version back from the default SharedPreferences. clean runs init again. Only
 * setFriendlyName and setFirmwareVersion write through to storage; every other setter changes
 * memory only. Apart from getInstance, the fields are read and written without locking.
 */
package com.rennobex.parrotaudiosuite.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rennobex.parrotaudiosuite.activity.R;
import com.rennobex.parrotaudiosuite.xmlparser.ActiveSource;
import com.rennobex.parrotaudiosuite.xmlparser.Config;
import com.rennobex.parrotaudiosuite.xmlparser.ContentList;
import com.rennobex.parrotaudiosuite.xmlparser.ContentState;
import com.rennobex.parrotaudiosuite.xmlparser.Network;
import com.rennobex.parrotaudiosuite.xmlparser.Server;
import com.rennobex.parrotaudiosuite.xmlparser.Share;
import com.rennobex.parrotaudiosuite.xmlparser.Source;
import com.rennobex.parrotaudiosuite.xmlparser.TrackMetadata;
import com.rennobex.parrotaudiosuite.xmlparser.WifiSettings;

import java.util.ArrayList;

/**
 * Zikmu controller preferences 
 * Singleton.
 * 
 */
public class ZikmuOptions {
    private static final String TAG = "ZikmuOptions";
    private static final boolean DEBUG = false;
    /**
     * Singleton
     */
    private static  volatile ZikmuOptions instance;
    /**
     * Static and set only by the constructor, so it holds the context from the first getInstance
     * call; later calls return the existing instance and their context is ignored. init,
     * setFriendlyName and setFirmwareVersion use it for resources and SharedPreferences.
     */
    private static Context mContext;
    /**
     * tells whether the available firmware should be checked
     */
    private boolean isShouldCheckAvailFirmware;
    private boolean isSync;
    private boolean isIgnoreWifi;
    private boolean isConnected;
    /**
     * Milliseconds from System.currentTimeMillis, set when setConnected(true) is called or
     * directly through setTimeConnected; init puts it back to 0.
     */
    private long timeConnected;
    private boolean mNeedUpgradeFirmware = false;
    
    /**
     * init does not set this field, so clean leaves its value as it was.
     */
    private int numberOpenMenu;
    /**
     * Sources volume data
     */    
    private ArrayList<SourcesVolume> mSourcesVolume;
    
         
    /**
     * Equalizer  data
     */
    private int mEqualizerPresedId;
    /**
     * Compared with each EQ id by getCurrentPositionEQ. init does not set it, so it starts at 0
     * and keeps its value across clean.
     */
    private int mEQUserId;
    /**
     * init fills this with eight presets whose ids 0 to 7 match their list index, until setEQ
     * replaces the list.
     */
    private ArrayList<EQ> mEQ;
    
    /**
     * others preferences
     */    
    private boolean audioEffectsEnabled;
    private boolean mixerEnabled;
    private boolean equalizerEnabled;
    private boolean wifiEnabled;
    private int mSpeakerVolume;
    private boolean isBassBoost;
    private boolean isRampUp;
    private int mAudioConfigRoom;
    private int mAudioConfigPosition;

    /**
     * information about the device
     */
    private String mFriendlyName;
    private String firmwareVersion;
    private String availableVersion;
    private String mUrlAvailableUpdate;
    private boolean firmwareVerRecieved;
    /**
     * Set to empty only here at construction; init does not touch it, so clean keeps the last
     * value from setShowavvVers.
     */
    private String avvVers = "";
    private String macAddress;
    /**
     * init sets this to -1; it changes only through setOldAge.
     */
    private int oldAge;


    private boolean autoUpdate;
    private boolean wpsEnabled;
    /**
     * Package-private and null after init until setSharingList is called.
     */
    ArrayList<Share> sharingList;
    /**
     * selected wifi
     */
    private WifiSettings wifiSource;
    private int wifiStatus;
    
    /**
     * current Audio track
     */
    private boolean isPlay;
    private TrackMetadata trackMetadata;

    /**
     * Media data
     */
    private ArrayList<Source>  sourcesList;
    private ContentState       contentState;
    private ContentList        contentList;
    private String             folderPath;
    private ActiveSource       activeSource;
    private int                activeItem;
    private Server             activeServer;
    private int folderOffset;
    /**
     * Package-private and null after init until setCfg is called.
     */
    Config cfg;
    
    // wifi ethernet connection
    boolean  isEthernetConnected;
    public enum WifiStatusType {ST_DISCONNECTED, ST_CONNECTING, ST_CONNECTED, }

    /**
     * init sets this to -1.
     */
    private int notifyState;
    private String wifiIP;
    private ArrayList <Network> wifiNets;
    
    /**
     * Each preset table holds seven values; custom and flat are all zeros, so both start as the
     * same curve.
     */
    private static final int custom[] = new int [] {
        0, 0, 0, 0,  0,  0,  0
    };

    private static final int flat[] = new int [] {
        0, 0, 0, 0,  0,  0,  0
    };
    
    private static final int vocal[] = new int [] {
        -15, -5, 15, 25, 20, 10,  5
    };
    
    private static final int pop[] = new int [] {
        0, 0, 30, 25, 15,  5,  0
    };
    
    private static final int club[] = new int [] {
        30, 15,-15, 15, -15,  20,  30
    };
    
    private static final int punchy[] = new int [] {
        30, 20, 10,  0, 10, 20, 30 
    };
    
    private static final int deep[] = new int [] {
        40, 30, 20, 10,  0,  0,  0
    };
    
    private static final int crystal[] = new int [] {
        0, 0, 0, 10, 20, 30, 40 
    };
    /**
     * mContext must be assigned before init, because init reads string resources and
     * SharedPreferences through it.
     */
    private ZikmuOptions(Context context) {
        mContext = context;
        init();
    }

    /**
     * Synchronized so that two threads making the first call at the same time cannot each build an
     * instance.
     */
    public static synchronized ZikmuOptions getInstance(Context context) {
        if (instance == null) {
            instance = new ZikmuOptions(context);
        }
        return instance;
    }
    /**
     * Reset 
     */
    public void clean(){
        // Fields that init does not assign keep their values after this call, among them
        // contentList, activeServer, mEQUserId, wifiStatus, wifiEnabled, numberOpenMenu,
        // mUrlAvailableUpdate and mNeedUpgradeFirmware.
        init();
    }
    
    /**
     * Replaces the volume and preset lists with new ones, so references that callers got earlier
     * from getSourcesVolume or getEQ no longer match the live lists.
     */
    private void init() {
    	isShouldCheckAvailFirmware=false;
    	isSync = false;
    	isIgnoreWifi = false;
    	isConnected = false;
    	timeConnected = 0L;
        /**
         * Sources volume
         */
        mSourcesVolume = new ArrayList<SourcesVolume>();
        // Six sources with ids 0 to 5 in list order; setSourcesCurrent uses each id as the index
        // into its array, so these ids fix the array layout callers must send.
        mSourcesVolume.add(new SourcesVolume(0, (String)mContext.getResources().getText(R.string.analog) , 0));
        mSourcesVolume.add(new SourcesVolume(1, (String)mContext.getResources().getText(R.string.spdif) , 0));
        mSourcesVolume.add(new SourcesVolume(2, (String)mContext.getResources().getText(R.string.bluetooth) , 0));
        mSourcesVolume.add(new SourcesVolume(3, (String)mContext.getResources().getText(R.string.upnp) , 0));
        mSourcesVolume.add(new SourcesVolume(4, (String)mContext.getResources().getText(R.string.ipod) , 0));
        mSourcesVolume.add(new SourcesVolume(5, (String)mContext.getResources().getText(R.string.netdrive) , 0));


        /**
         * Equalizer 
         */
        mEqualizerPresedId = 0;
        // The EQ objects get the shared static arrays; whether EQ copies them depends on EQ.
        mEQ= new ArrayList<EQ>();
        
        mEQ.add(new EQ(0,"Custom",custom));
        mEQ.add(new EQ(1,"Flat",flat));
        mEQ.add(new EQ(2,"Vocal",vocal));
        mEQ.add(new EQ(3,"Pop",pop));
        mEQ.add(new EQ(4,"Club",club));
        mEQ.add(new EQ(5,"Punchy",punchy));
        mEQ.add(new EQ(6,"Deep",deep));
        mEQ.add(new EQ(7,"Crystal",crystal));
        

        /**
         * others preferences
         */         
        mSpeakerVolume = 50;
        // Starting audio values: volume 50, bass boost and ramp-up off.
        isBassBoost = false;
        isRampUp = false;
        // The room setting defaults to 5 and the position to 0.
        mAudioConfigRoom = 5;
        mAudioConfigPosition = 0;

        /**
         * current Audio track
         */
        isPlay = false;
        trackMetadata = null;

        /**
         * Media data
         */
        sourcesList = new ArrayList<Source>();
        // Browsing state goes back to nothing selected. activeItem becomes -1 and the folder
        // offset 0; contentList itself is not cleared here.
        contentState = null;
        folderPath = null;
        activeSource = null;
        activeItem = -1;
        folderOffset = 0;
        oldAge=-1;

        /**
         * get saved states
         */
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Restores the last friendly name saved by setFriendlyName, or the resource default when
        // nothing has been saved yet.
        mFriendlyName = settings.getString("safir_friendly_name", (String)mContext.getResources().getText(R.string.safir_default_name));
        firmwareVersion = settings.getString("safir_firmware_version", (String)mContext.getResources().getText(R.string.safir_default_firmware_version));
        // availableVersion is cleared and firmwareVerRecieved stays false until setFirmwareVersion
        // runs, even though a stored firmware version was just loaded.
        availableVersion = "";
        firmwareVerRecieved = false;
        autoUpdate = false;
        wifiSource = new WifiSettings();
        // A WifiSettings with ssid "None" instead of null, so getWifiSource returns an object
        // straight after init.
        wifiSource.setSsid("None");
        isEthernetConnected = false;
        sharingList=null;
        cfg=null;
        wpsEnabled =false;
        wifiNets = null;
        wifiIP =null;
        // Audio effects, mixer and equalizer all start switched on.
        audioEffectsEnabled = true;
        mixerEnabled = true;
        equalizerEnabled = true;
        notifyState = -1;
        macAddress = null;
        
    }

    
    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean conected) {
        // The timestamp changes only when connecting; passing false keeps the time of the last
        // connection.
        if (conected) timeConnected = System.currentTimeMillis();
        this.isConnected = conected;
    }
    

    public int getNumberOpenMenu() {
        return numberOpenMenu;
    }

    public void setNumberOpenMenu(int numberopen) {
        this.numberOpenMenu = numberopen;
    }


    public long getTimeConnected() {
        return timeConnected;
    }

    public void setTimeConnected(long timeConnectted) {
        this.timeConnected = timeConnectted;
    }
    
    /**
     * @return true if Audio Effects is ON
     */
    public boolean isAudioEffectsEnabled() {
        return audioEffectsEnabled;
    }

    
    /**
     * Set to on or off Audio Effects
     * @param audioEffectsEnabled
     */
    public void setAudioEffectsEnabled(boolean audioEffectsEnabled) {
        this.audioEffectsEnabled = audioEffectsEnabled;
    }

    /**
     * @return true if Mixer is ON 
     */
    public boolean isMixerEnabled() {
        return mixerEnabled;
    }

    /**
     * set to on or off Mixer
     * @param mixerEnabled
     */
    public void setMixerEnabled(boolean mixerEnabled) {
        this.mixerEnabled = mixerEnabled;
    }

    /**
     * @return true if Equalizer is ON
     */
    public boolean isEqualizerEnabled() {
        return equalizerEnabled;
    }

    /**
     * set to on or off Equalizer
     * @param equalizerEnabled
     */
    public void setEqualizerEnabled(boolean equalizerEnabled) {
        this.equalizerEnabled = equalizerEnabled;
    }

    public int getNotifyState() {
        return notifyState;
    }

    public void setNotifyState(int notifyState) {
        this.notifyState = notifyState;
    }
    
    /**
     * @return the saved state wifi list
     */
    public ArrayList<Network> getWifiNets() {
        return wifiNets;
    }

    /**
     * save the state wifi list
     * @param wifiNets
     */
    public void setWifiNets(ArrayList<Network> wifiNets) {
        this.wifiNets = wifiNets;
    }

    /**
     * @return the sources volume values
     */    
    public ArrayList<SourcesVolume> getSourcesVolume() {
        return mSourcesVolume;
    }
    /**
     * update the sources volume values
     * @param sources Sources volume
     */
    public void setSourcesVolume(ArrayList<SourcesVolume> sources) {
        // setSourcesCurrent then walks whichever list was set here, so the ids of these entries
        // must be valid indexes into the array it is given.
        mSourcesVolume = sources;
    }
    /**
     * @param mSourcesCurrent the mSourcesCurrent to set
     */
    public void setSourcesCurrent(int[] mSourcesCurrent) {
        // Each source takes the value at the index of its id. With the default list and the array
        // {10,20,30,40}, ids 0 to 3 get 10 to 40, then id 4 throws an index exception. That
        // exception is caught, so ids 4 and 5 keep their old volumes. A null array likewise leaves
        // every volume unchanged.
        try{
            for (SourcesVolume s : mSourcesVolume) {
                s.setVolume(mSourcesCurrent[s.getId()]);
            }
        } catch (Exception e) {}
    }

    /**
     * @return equalizer presets
     */
    public ArrayList<EQ> getEQ() {
        return mEQ;
    }
    
    public void setEQ(ArrayList<EQ> eq) {
        mEQ = eq;
    }

    /**
     * @return the mEqualizerPresedId 
     */
    public int getEqualizerPresedId() {
        return mEqualizerPresedId;
    }

    
    /**
     * set equalizer Presed Id value
     * @param mEqualizerPresed
     */
    public void setEqualizerPresedId(int mEqualizerPresed) {
        this.mEqualizerPresedId = mEqualizerPresed;
    }
    
    public void setEqualizerPresedValue(int value[]){
        // Writes the values into the entry with id 0 (Custom), found by getUserPositionEQ, not
        // into the preset chosen by mEqualizerPresedId or mEQUserId.
        mEQ.get(getUserPositionEQ()).setParametric(value);
    }
    
    
    /**
     * @return EQ id for custom equalizer
     */
    public int getEQUserId() {
        return mEQUserId;
    }
    
    /**
     * 
     * @param id EQ id for custom equalizer
     */
    public void setEQUserId(int id) {
        this.mEQUserId = id;
    }
    /**
     * @return return custom position of EQ in list 
     */
    public int getUserPositionEQ(){
        // Returns the index of the first entry with id 0. If there is none it also returns 0, so
        // the first entry in the list is used.
        int m =0;
        for (int i = 0; i < mEQ.size(); i++) {
            EQ itm = mEQ.get(i);
            if(itm.getId() == 0 ){
                m=i;
                break;
            }
        }
        return m;
    }
    
    /**
     * @return return current position of EQ in list, 6 if not found
     */
    public int getCurrentPositionEQ(){
        // Returns the index of the first entry whose id equals mEQUserId. For example, mEQUserId 3
        // gives index 3 (Pop) in the default list. With no match it returns 6, which is Deep in
        // the default list; in a list with fewer than seven entries that index is out of range for
        // get.
        int m =6;
        for (int i = 0; i < mEQ.size(); i++) {
            EQ itm = mEQ.get(i);
            if(itm.getId() == mEQUserId ){
                m=i;
                break;
            }
        }
        return m;
    }
    
    /**
     * @return  saved state friendly name
     */
    public String getFriendlyName() {
        return mFriendlyName;
    }
    
    /**
     * save the state friendly name 
     * @param friendlyName
     */
    public void setFriendlyName(String friendlyName) {
        // Saves with a synchronous commit before updating the field, so the next init reads this
        // name back; the boolean result of commit is ignored.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("safir_friendly_name", friendlyName);
        editor.commit();        
        mFriendlyName = friendlyName;
    }

    /**
     * Get saved master volume
     * @return - the master volume
     */
    public int getSpeakerVolume() {
        return mSpeakerVolume;
    }

    /**
     * save the master volume
     * @param masterVolume
     */    
    public void setSpeakerVolume(int masterVolume) {
        mSpeakerVolume = masterVolume;
    }

    /**
     * @return true if bass boost enable 
     */
    public boolean isBassBoost() {
        return isBassBoost;
    }

    /**
     * save the state bass boost
     * @param isBassBoost
     */    
    public void setBassBoost(boolean isBassBoost) {
        this.isBassBoost = isBassBoost;
    }

    /**
     * @return true if ramp up enable
     */    
    public boolean isRampUp() {
        return isRampUp;
    }

    /**
     * save the state ramup up 
     * @param isRampUp
     */
    public void setRampUp(boolean isRampUp) {
        this.isRampUp = isRampUp;
    }

    /**
     * @return the saved state room 
     */
    public int getAudioConfigRoom() {
        return mAudioConfigRoom;
    }

    /**
     * save the state room
     * @param audioConfigRoom
     */    
    public void setAudioConfigRoom(int audioConfigRoom) {
        mAudioConfigRoom = audioConfigRoom;
    }

    /**
     * @return the saved state position
     */
    public int getAudioConfigPosition() {
        return mAudioConfigPosition;
    }

    /**
     * save the state position
     * @param audioConfigPosition
     */    
    public void setAudioConfigPosition(int audioConfigPosition) {
        mAudioConfigPosition = audioConfigPosition;
    }

    /**
     * @return true if playing
     */
    public boolean isPlay() {
        return isPlay;
    }

    /**
     * save the state playing
     * @param isPlay
     */
    public void setPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    /**
     * @return saved state firmware version
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * save the state firmware version
     * @param firmwareVersion
     */
    public void setFirmwareVersion(String firmwareVersion) {
        // This is the only place that sets firmwareVerRecieved to true, so isFirmwareVerRecieved
        // reports whether a version arrived after the last init, not whether one was saved before.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("safir_firmware_version", firmwareVersion);
        editor.commit();
        firmwareVerRecieved = true;
        this.firmwareVersion = firmwareVersion;
    }

    
    /**
     * @return saved state available firmware  
     */
    public String getAvailableVersion() {
        return availableVersion;
    }

    /**
     * save the state available update firmware 
     * @param availableVersion
     */
    public void setAvailableVersion(String availableVersion) {
        this.availableVersion = availableVersion;
    }
    
    public String getShowAvvVers() {
        return avvVers;
    }

    /**
     * Writes avvVers, which is separate from availableVersion.
     */
    public void setShowavvVers(String avvVers) {
        this.avvVers = avvVers;
    }
    
    /**
     * Writes the same autoUpdate field as setAutoUpdate.
     */
    public void setAutoUpdateZM(boolean autoUpd) {
        autoUpdate = autoUpd;
    }

    /**
     * @return Music sharing
     */
    public ArrayList<Share> getSharingList() {
        // May return null, which is its state after init.
        return sharingList;
    }

    /**
     * @param sharingList Music sharing
     */
    public void setSharingList(ArrayList<Share> sharingList) {
        this.sharingList = sharingList;
    }
    
    /**
     * @return selected wifi
     */
    public WifiSettings getWifiSource() {
        return wifiSource;
    }

    public void setWifiSource(WifiSettings wifiSourc) {
        this.wifiSource = wifiSourc;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }
    
    public boolean isWpsEnabled() {
        return wpsEnabled;
    }

    public void setWpsEnabled(boolean wpsEnabled) {
        this.wpsEnabled = wpsEnabled;
    }
    

    public TrackMetadata getTrackMetadata() {
        return trackMetadata;
    }

    public void setTrackMetadata(TrackMetadata trackMetadata) {
        this.trackMetadata = trackMetadata;
    }    

    public ArrayList<Source> getSourcesList() {
        return sourcesList;
    }

    public void setSourcesList(ArrayList<Source> sourcesList) {
        this.sourcesList = sourcesList;
    }

    public ContentState getContentState() {
        return contentState;
    }

    public void setContentState(ContentState contentState) {
        this.contentState = contentState;
    }

    public ContentList getContentList() {
        return contentList;
    }

    public void setContentList(ContentList contentList) {
        this.contentList = contentList;
    }
    
    /**
     * @param list ContentList
     */
    public void updateContentList(ContentList list) {
        
        // The first page is stored as given. Later pages are merged: age, count and offset are
        // overwritten by the newest page and its folder items are appended. Because init does not
        // clear contentList, a new listing merges into the old one unless the caller first calls
        // setContentList(null). Appending the same page twice gives its items twice.
        if (contentList == null) {
            setContentList(list);
        } else {        
            // In this branch list must not be null, since its fields are read directly.
            contentList.setAge(list.getAge());
            contentList.setCount(list.getCount());
            contentList.setOffset(list.getOffset());
            contentList.getItemFolder().addAll(list.getItemFolder());
        }
    }   

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public ActiveSource getActiveSource() {
        return activeSource;
    }

    public void setActiveSource(ActiveSource activeSource) {
        this.activeSource = activeSource;
    }

    public int getActiveItem() {
        return activeItem;
    }

    public void setActiveItem(int activeItem) {
        this.activeItem = activeItem;
    }
    
    /**
     * @return Config
     */
    public Config getCfg() {
        return cfg;
    }
    
    public void setCfg(Config config) {
        cfg = config;
    }


    /**
     * @return true wifi enabled/disabled
     */
    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public void setWifiEnabled(boolean en) {
        wifiEnabled = en;
    }
    
    public int getFolderOffset() {
        return folderOffset;
    }

    public void setFolderOffset(int folderOffset) {
        this.folderOffset = folderOffset;
    }

    
    /**
     * @return oldAge;
     */
    public int getOldAge() {
        return oldAge;
    }
    
    public void setOldAge(int oldAge) {
        this.oldAge = oldAge;
    }
    
    public Server getActiveServer() {
        return activeServer;
    }

    public void setActiveServer(Server activeServer) {
        this.activeServer = activeServer;
    }

    public boolean isFirmwareVerRecieved() {
        return firmwareVerRecieved;
    }
    
    
      public boolean isNeedUpgradeFirmware() {
          return mNeedUpgradeFirmware;
      }

      public void setNeedUpgradeFirmware(boolean needUpgradeFirmware) {
          this.mNeedUpgradeFirmware = needUpgradeFirmware;
      }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String mac) {
        this.macAddress = mac;
    }

    /**
     * @return return true if active server in medialist
     */
    public boolean isActiveServerInList() {
        boolean res =false;

        // No active server means false, without looking at sourcesList.
        if (activeServer==null)return  res;
        // Scans sourcesList for a source with the same id as activeServer. sourcesList is an empty
        // list after init, but setSourcesList(null) would make this loop throw.
        for (Source source : sourcesList) {
            if (source.getId() == activeServer.getId()) {
              res=true;
              break;
          }
        }
        return res;
    }

    /**
     *  @return wifi device state
     */
    public int getWifiStatus() {
        return wifiStatus;
    }

    /**
     * Stored as a plain int and never checked against a range here. init does not reset it, so
     * clean keeps the last status.
     */
    public void setWifiStatus(int val) {
        this.wifiStatus = val;
    }
    
    /**
     * 
     * @return is true if sync in progress 
     */
    public boolean isSync() {
        return isSync;
    }
    
    public void setSync(boolean val) {
        this.isSync = val;
    }
    
    /**
     * 
     * @return is true if ignore wifi connecting
     */
    public boolean isIgnoreWifi() {
        return isIgnoreWifi;
    }
    
    public void setIgnoreWifi(boolean val) {
        // init sets this back to false.
        this.isIgnoreWifi = val;
    }
    
    /**
     * Get the Ip address of  WiFi connected  
     * @return wifi ip address
     */
    public String getWifiIP() {
        return wifiIP;
    }

    /**
     * Set the Ip address of WiFi connected
     * @param v
     */
    public void setWifiIP(String v) {
        // init sets this to null; it is not persisted.
        this.wifiIP = v;
    }

    /**
     * Get the URL for available update firmware
     * @return String
     */
    public String getmUrlAvailableUpdate() {
        return mUrlAvailableUpdate;
    }

    /**
     * Set the URL for available update firmware
     * @param v String value
     */
    public void setmUrlAvailableUpdate(String v) {
        // init does not reset this URL, so it survives clean.
        this.mUrlAvailableUpdate = v;
    }

    public boolean isEthernetConnected() {
        return isEthernetConnected;
    }

    public void setEthernetConnected(boolean isEthernetConnected) {
        // init sets this back to false.
        this.isEthernetConnected = isEthernetConnected;
    }

    public boolean isShouldCheckAvailFirmware() {
        return isShouldCheckAvailFirmware;
    }

    public void setShouldCheckAvailFirmware(boolean isShouldCheckAvailFirmware) {
        // init sets this back to false, so after clean a firmware check must be requested again.
        this.isShouldCheckAvailFirmware = isShouldCheckAvailFirmware;
    }
}
