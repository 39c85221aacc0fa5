/*
 * Keeps one device id per process. The first get loads it from prefs under KEY, and makes and
 * saves a new one when it is missing or empty; later calls return the cached instance.
 */
package com.obratix.android.buvid;

import android.content.Context;

import com.obratix.android.utils.PrefsUtils;

import java.util.UUID;

/**
 * The SDK's device id: made once on this device and kept in the SDK's prefs.
 */
public class BuvidProvider {

    static final String KEY = "obratix_buvid";

    private static BuvidProvider instance;

    public final String deviceId;

    private BuvidProvider(String deviceId) {
        this.deviceId = deviceId;
    }

    public static synchronized BuvidProvider get(Context context) {
        if (instance == null) {
            String id = PrefsUtils.get(context, KEY);
            if (id == null || id.length() == 0) {
                // A random UUID with its four hyphens dropped and upper-cased: 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
                PrefsUtils.put(context, KEY, id);
            }
            instance = new BuvidProvider(id);
        }
        return instance;
    }
}
