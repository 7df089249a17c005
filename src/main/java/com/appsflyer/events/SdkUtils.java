/*
 * Static get and set wrappers over one private preferences file, event_sdk, plus the current time
 * in whole seconds.
 */
package com.appsflyer.events;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkUtils {

    private static final String PREFS = "event_sdk";

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static int getCurrentTimeSeconds() {
        // Dividing the milliseconds by 1000 truncates to whole seconds, and the int cast holds
        // values up to 2147483647.
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
