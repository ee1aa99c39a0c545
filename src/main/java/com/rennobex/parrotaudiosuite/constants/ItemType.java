package com.rennobex.parrotaudiosuite.constants;

/**
 * Contains browsing item types.
 *
 */
public final class ItemType {

    /**
     * Track type.
     */
    public static final String TRACK = "track";

    /**
     * Folder type.
     */
    public static final String FOLDER = "folder";

}
