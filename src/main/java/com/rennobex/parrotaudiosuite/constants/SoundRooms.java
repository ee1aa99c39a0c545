package com.rennobex.parrotaudiosuite.constants;

/**
 * Contains sound rooms names.
 * 
 */
public final class SoundRooms {
    /**
     * Silent room.
     */
    public static final String SILENT = "silent";

    /**
     * Jazz room.
     */
    public static final String JAZZ = "jazz";

    /**
     * Living room.
     */
    public static final String LIVING = "living";

    /**
     * Concert room.
     */
    public static final String CONCERT = "concert";
}
