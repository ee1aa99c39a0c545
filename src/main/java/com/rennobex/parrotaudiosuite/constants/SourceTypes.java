package com.rennobex.parrotaudiosuite.constants;

/**
 * Contains supported sources types.
 *
 */
public final class SourceTypes {

    /**
     * Bluetooth source type.
     */
    public static final String BLUETOOTH = "bluetooth";

    /**
     * Line-in type.
     */
    public static final String LINE_IN = "line-in";

    /**
     * IPod type.
     */
    public static final String IPOD = "ipod";

    /**
     * Samba type.
     */
    public static final String SAMBA = "samba";

    /**
     * UPNP type.
     */
    public static final String UPNP = "upnp";

    /**
     * Renderer type.
     */
    public static final String RENDERER = "renderer";

    /**
     * S/PDIF digital input type.
     */
    public static final String SPDIF = "spdif";

}
