package com.obratix.android.dc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device id sent as udid: ANDROID_ID, else a UUID kept in the app's preferences. Never null.
 */
public class DeviceIdReader {

	public static String getDeviceId(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(id)) {
			SharedPreferences prefs = context.getSharedPreferences("dc_device", Context.MODE_PRIVATE);
			id = prefs.getString("udid", null);
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString("udid", id).apply();
			}
		}
		return id;
	}
}
