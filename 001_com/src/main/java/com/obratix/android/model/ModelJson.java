package com.obratix.android.model;

import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.PrefsUtils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared storage steps of the user loaders: one JSON object per key in the SDK's prefs.
 */
final class ModelJson {

    private ModelJson() {
    }

    /** The string at key, or null when it is absent or JSON null. */
    static String optString(JSONObject jo, String key) {
        return jo.isNull(key) ? null : jo.optString(key);
    }

    static JSONObject read(Context context, String key) {
        String text = PrefsUtils.get(context, key);
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }

    static void write(Context context, String key, JSONObject value) {
        PrefsUtils.put(context, key, value == null ? null : value.toString());
    }
}
