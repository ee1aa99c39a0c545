/*
 * Exposes app-wide settings taken from boolean and string resources. initConstants copies three
 * flags into static fields, so isDebug reflects the resource only after that call, while most
 * other methods read resources each time and the version name is cached after its first read.
 */
package com.rennobex.parrotaudiosuite.util;

import android.content.Context;

import com.rennobex.parrotaudiosuite.activity.R;

public class AppConfig {


    /**
     * These stay false until initConstants runs.
     */
    public static boolean DEBUG = false;
    public static boolean SERVER_SWITCH_ENABLED = false;
    public static boolean SERVER_SWITCH_REQUIRE_PASS = false;

    private static String app_version = null;

    public static void initConstants(Context context) {
        DEBUG = context.getResources().getBoolean(R.bool.debug);
        SERVER_SWITCH_ENABLED = context.getResources().getBoolean(R.bool.server_switch_enabled);
        SERVER_SWITCH_REQUIRE_PASS = context.getResources().getBoolean(R.bool.server_switch_require_pass);
    }

    public static boolean isDebug(Context context) {
        return DEBUG;
    }

    public static boolean isEnableReport(Context context) {
        // Reads the debug resource directly, not the DEBUG field.
        return context.getResources().getBoolean(R.bool.enable_goole_report) && context.getResources().getBoolean(R.bool.debug);
    }

    public static boolean isZikOnly(Context context) {
        return context.getResources().getBoolean(R.bool.zik_only);
    }

    public static boolean isTablet(Context context) {
        // Substring match: any screen_type value containing "tablet" counts.
        return (context.getString(R.string.screen_type)).contains("tablet");
    }

    public static boolean isPromoEnabled(Context context) {
        return false;
    }

    public static String getAppVersion(Context context) {
        // After the first call the static cache is returned and the passed context is ignored.
        if(app_version == null) {
            app_version = context.getResources().getString(R.string.app_version_name);
        }
        return app_version;
    }
}
