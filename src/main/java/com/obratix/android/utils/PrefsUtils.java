package com.obratix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the SDK, kept in one SharedPreferences file of the host app.
 */
public final class PrefsUtils {

    public static final String PREFS_NAME = "obratix_sdk_prefs";

    private PrefsUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or null when the key was never put. */
    public static String get(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
