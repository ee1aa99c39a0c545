/*
 * Defines the device API's request paths as string constants, plus a registry that isAPI checks a
 * path against. Most paths read /api/<area>/.../<action>, where the last segment is an action such
 * as get, set, toggle, scan or install. Loading the class builds MyHashMap, whose instance
 * initializer puts the registered paths into the static field valid. isAPI then reports whether a
 * string exactly equals one of those values.
 */
package com.rennobex.parrotaudiosuite.bluetooth;

import java.util.HashMap;

/**
 * Supported APIs.
 * 
 */
public final class ZikmuAPI {


    /**
     * Paths under /api/control cover the playing source, play/pause, track moves and volume. A
     * read and its write differ only in the last segment; for example, SPEAKER_VOLUME_GET and
     * SPEAKER_VOLUME_SET end in /get and /set.
     */
    public static final String PLAYER_CONTROL_SOURCE_GET
        = "/api/control/source/get";

    public static final String PLAYER_PLAYPAUSE_TOGGLE
        = "/api/control/playpause/toggle";

    public static final String PLAYER_PLAYPAUSE_GET
        = "/api/control/playpause/get";

    public static final String PLAYER_TRACK_PREVIOUS
        = "/api/control/track/previous";

    public static final String PLAYER_TRACK_NEXT
        = "/api/control/track/next";

    public static final String PLAYER_TRACK_POSITION_GET
        = "/api/control/track/position/get";

    public static final String PLAYER_TRACK_METADATA_GET
        = "/api/control/track/metadata/get";

    public static final String SPEAKER_VOLUME_GET
        = "/api/control/volume/get";

    public static final String SPEAKER_VOLUME_SET
        = "/api/control/volume/set";

    public static final String SPEAKER_VOLUME_UP
        = "/api/control/volume/up";

    public static final String SPEAKER_VOLUME_DOWN
        = "/api/control/volume/down";

    /**
     * Paths under /api/audio cover mixer channels, channels and equalizer presets. A preset is
     * read and written both by id and by value, each with its own get/set pair.
     */
    public static final String SOURCES_MIXER_CHANNELS_GET
        = "/api/audio/mixer_channels/get";

    public static final String SOURCES_CHANNELS_GET
        = "/api/audio/channels/get";

    public static final String SOURCES_CHANNELS_SET
        = "/api/audio/channels/set";


    public static final String EQUALIZER_PRESET_LIST_GET
        = "/api/audio/equalizer/presets_list/get";

    public static final String EQUALIZER_PRESET_ID_GET
        = "/api/audio/equalizer/preset_id/get";

    public static final String EQUALIZER_PRESET_ID_SET
        = "/api/audio/equalizer/preset_id/set";

    public static final String EQUALIZER_VALUE_GET
        = "/api/audio/equalizer/preset_value/get";

    public static final String EQUALIZER_VALUE_SET
        = "/api/audio/equalizer/preset_value/set";

    /**
     * Despite the shared AUDIO_CONFIG prefix, room dimension lives under /api/config while bass
     * boost and ramp-up live under /api/control, so the constant name does not tell the path's
     * area.
     */
    public static final String AUDIO_CONFIG_ROOMDIMENSION_GET
        = "/api/config/roomdimension/get";

    public static final String AUDIO_CONFIG_ROOMDIMENSION_SET
        = "/api/config/roomdimension/set";

    public static final String AUDIO_CONFIG_BASSBOOST_SET
        = "/api/control/bassboost/set";

    public static final String AUDIO_CONFIG_BASSBOOST_GET
        = "/api/control/bassboost/get";

    public static final String AUDIO_CONFIG_RAMPUP_SET
        = "/api/control/rampup/set";

    public static final String AUDIO_CONFIG_RAMPUP_GET
        = "/api/control/rampup/get";

    /**
     * The equalizer, mixer and audio-effects switches use a /state segment before get or set,
     * which keeps them apart from the /api/audio equalizer preset paths.
     */
    public static final String CONTROL_EQUALIZER_SET
        = "/api/control/equalizer/state/set";

    public static final String CONTROL_AUDIO_EFFECTS_SET
        = "/api/control/audio_effects/state/set";

    public static final String CONTROL_MIXER_SET
        = "/api/control/mixer/state/set";

    public static final String CONTROL_EQUALIZER_GET
        = "/api/control/equalizer/state/get";

    public static final String CONTROL_MIXER_GET
        = "/api/control/mixer/state/get";

    public static final String CONTROL_AUDIO_EFFECTS_GET
        = "/api/control/audio_effects/state/get";


    /**
     * Browsing paths move up and down folders, read or choose the server and content, and read the
     * folder path, the content list and the list's state.
     */
    public static final String BROWSING_FOLDER_UP
        = "/api/browsing/folder/up";

    public static final String BROWSING_FOLDER_DOWN
        = "/api/browsing/folder/down";

    public static final String BROWSING_SERVER_GET
        = "/api/browsing/server/get";

    public static final String BROWSING_SERVER_SET
        = "/api/browsing/server/set";

    public static final String BROWSING_CONTENT_GET
        = "/api/browsing/content/get";

    public static final String BROWSING_CONTENT_SET
        = "/api/browsing/content/set";

    public static final String BROWSING_FOLDER_PATH_GET
        = "/api/browsing/folder/path/get";

    public static final String BROWSING_LIST_GET
        = "/api/browsing/content/list/get";

    public static final String BROWSING_LIST_STATE_GET
        = "/api/browsing/content/list/state/get";

    /**
     * AUTO_UPDATE_GET and UPDATE_AUTO_SET read and write the same
     * /api/system/software/update/automatic path, although their names order the words
     * differently.
     */
    public static final String AUTO_UPDATE_GET
        = "/api/system/software/update/automatic/get";

    public static final String SOFTWARE_UPDATE_GET
        = "/api/system/software/update/get";

    public static final String SOFTWARE_VERSION_GET
        = "/api/system/software/version/get";

    public static final String PRODUCT_NAME_GET
        = "/api/config/product_name/get";

    public static final String PRODUCT_NAME_SET
        = "/api/config/product_name/set";

    public static final String SYSTEM_SOFTWARE_UPDATE_INSTALL
        = "/api/system/software/update/install";


    public static final String UPDATE_AUTO_SET
        = "/api/system/software/update/automatic/set";

    //net drives
    public static final String  NET_DRIVES_SHARE_LIST_GET
        = "/api/browsing/samba/share/list/get";

    /**
     * Network-drive paths sit under /api/browsing/samba, the same prefix as SAMBA_SHARE_ADD,
     * SAMBA_SHARE_REMOVE and SAMBA_CONFIG_SET further down.
     */
    public static final String NET_DRIVES_SHARE_LIST_SCAN
        = "/api/browsing/samba/share/list/scan";

    public static final String NET_DRIVES_CFG_GET
        = "/api/browsing/samba/config/get";

    //wifi
    public static final String WIFI_SETTINGS_GET
        = "/api/network/wifi/get";

    /**
     * Wi-Fi paths sit under /api/network/wifi. WIFI_RESTORE_DEFAULT instead targets
     * /api/network/reset, and SYSTEM_WIFI_GET and SYSTEM_WIFI_SET use /api/system/wifi.
     */
    public static final String WIFI_WPS_GET
        = "/api/network/wifi/wps/get";

    public static final String WIFI_SERVER_LIST_SCAN
        = "/api/network/wifi/server/list/scan";

    public static final String WIFI_SERVER_LIST_GET
        = "/api/network/wifi/server/list/get";

    public static final String SAMBA_SHARE_ADD
        = "/api/browsing/samba/share/add";

    public static final String SAMBA_SHARE_REMOVE
        = "/api/browsing/samba/share/remove";

    public static final String SAMBA_CONFIG_SET
        = "/api/browsing/samba/config/set";

    public static final String WIFI_WPS_PRESS
        = "/api/network/wifi/wps/press";

    public static final String WIFI_RESTORE_DEFAULT
        = "/api/network/reset";

    public static final String WIFI_SET
        = "/api/network/wifi/set";


    public static final String SOURCE_LIST_GET
        = "/api/control/source/list/get";

    public static final String SOURCE_SET
        = "/api/control/source/set";


    public static final String SYSTEM_WIFI_GET
        = "/api/system/wifi/get";

    public static final String SYSTEM_WIFI_SET
        = "/api/system/wifi/set";

    /**
     * NOTIFY is the one path with no segment after its area.
     */
    public static final String NOTIFY
        = "/api/notify";


    public static final String NETWORK_WIFI_STATUS_GET
        = "/api/network/wifi/status/get";

    public static final String NETWORK_WIFI_IP_GET
        = "/api/network/wifi/ip/get";

    public static final String NETWORK_ETHERNET_STATUS_GET
        = "/api/network/ethernet/status/get";

    /**
     * Only the values of this map matter, since no code here looks up a key. Gaps in the
     * numbering, such as the missing 66, and a value put under two keys leave isAPI's answers
     * unchanged.
     */
    private static final HashMap<Integer, String> valid
        = new MyHashMap();

    /**
     * containsValue compares uri against each stored path with equals, scanning every entry rather
     * than hashing, so the check is exact. "/api/control/volume/get" gives true, while
     * "/api/control/volume/get/" or a different letter case gives false. Null also gives false
     * because no null value is stored.
     */
    public static boolean isAPI(final String uri) {
        return valid.containsValue(uri);
    }

    /**
     * Filling itself from its own instance initializer lets valid be declared and populated in one
     * expression. The puts run during ZikmuAPI's static initialization, so the registry is
     * complete before any isAPI call.
     */
    private static class MyHashMap extends HashMap<Integer, String> {

        /**
         * Declared because HashMap is Serializable; this class never serializes the map.
         */
        private static final long serialVersionUID = 1L;
        {

            // A constant declared above is accepted by isAPI only if it is also put here.
            put(1,  EQUALIZER_PRESET_LIST_GET);
            put(2,  EQUALIZER_PRESET_ID_GET);
            put(3,  EQUALIZER_PRESET_ID_SET);
            put(4,  EQUALIZER_VALUE_GET);
            put(5,  EQUALIZER_VALUE_SET);

            put(6,  SOURCES_MIXER_CHANNELS_GET);
            put(7,  SOURCES_CHANNELS_GET);
            put(8,  SOURCES_CHANNELS_SET);

            put(9,  SPEAKER_VOLUME_SET);
            put(10, SPEAKER_VOLUME_UP);
            put(11, SPEAKER_VOLUME_DOWN);
            put(12, SPEAKER_VOLUME_GET);

            put(13, AUDIO_CONFIG_ROOMDIMENSION_GET);
            put(14, AUDIO_CONFIG_ROOMDIMENSION_SET);
            put(15, AUDIO_CONFIG_BASSBOOST_SET);
            put(16, AUDIO_CONFIG_BASSBOOST_GET);
            put(17, AUDIO_CONFIG_RAMPUP_GET);
            put(18, AUDIO_CONFIG_RAMPUP_SET);

            put(19, PLAYER_PLAYPAUSE_TOGGLE);
            put(20, PLAYER_PLAYPAUSE_GET);
            put(21, PLAYER_TRACK_NEXT);
            put(22, PLAYER_TRACK_PREVIOUS);
            put(23, PLAYER_TRACK_METADATA_GET);

            put(24, SOURCE_LIST_GET);
            put(25, BROWSING_LIST_STATE_GET);
            put(26, BROWSING_LIST_GET);

            put(27, BROWSING_FOLDER_PATH_GET);
            put(28, BROWSING_CONTENT_GET);
            put(29, SOURCE_SET);
            put(30, BROWSING_SERVER_SET);
            put(31, BROWSING_CONTENT_SET);

            put(32, BROWSING_FOLDER_UP);
            put(33, BROWSING_FOLDER_DOWN);

            put(34, PLAYER_CONTROL_SOURCE_GET);
            // AUDIO_CONFIG_RAMPUP_GET and AUDIO_CONFIG_RAMPUP_SET are put a second time under keys
            // 35 and 36. The map keeps both entries, and containsValue matches either.
            put(35, AUDIO_CONFIG_RAMPUP_GET);
            put(36, AUDIO_CONFIG_RAMPUP_SET);
            put(37, UPDATE_AUTO_SET);
            put(38, NET_DRIVES_SHARE_LIST_GET);
            put(39, NET_DRIVES_SHARE_LIST_SCAN);
            put(40, NET_DRIVES_CFG_GET);

            put(41, WIFI_SETTINGS_GET);
            put(42, AUTO_UPDATE_GET);
            put(43, SOFTWARE_UPDATE_GET);
            put(44, SOFTWARE_VERSION_GET);
            put(45, PRODUCT_NAME_GET);
            put(46, PRODUCT_NAME_SET);
            put(47, SYSTEM_SOFTWARE_UPDATE_INSTALL);
            put(48, WIFI_WPS_GET);
            put(49, WIFI_SERVER_LIST_SCAN);
            put(50, WIFI_SERVER_LIST_GET);
            put(51, SAMBA_SHARE_ADD);
            put(52, SAMBA_SHARE_REMOVE);
            put(53, SAMBA_CONFIG_SET);
            put(54, WIFI_WPS_PRESS);
            put(55, WIFI_RESTORE_DEFAULT);
            put(56, WIFI_SET);

            put(57, CONTROL_AUDIO_EFFECTS_SET);
            put(58, CONTROL_MIXER_SET);
            put(59, CONTROL_EQUALIZER_SET);
            put(60, CONTROL_AUDIO_EFFECTS_GET);
            put(61, CONTROL_MIXER_GET);
            put(62, CONTROL_EQUALIZER_GET);
            put(63, SYSTEM_WIFI_GET);
            put(64, NOTIFY);
            put(65, SYSTEM_WIFI_SET);
            put(67, BROWSING_SERVER_GET);
            put(68, NETWORK_WIFI_STATUS_GET);
            put(69, NETWORK_WIFI_IP_GET);
            put(70, NETWORK_ETHERNET_STATUS_GET);

        }
    };
}
