package com.obratix.android.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Turns a list of string maps into JSON text and back, with org.json.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Reads a JSON array of objects into a list of string maps. Null, empty or malformed text gives
     * an empty list; entries that are not objects are skipped.
     */
    public static LinkedList<Map<String, String>> fromJson(String json) {
        LinkedList<Map<String, String>> list = new LinkedList<Map<String, String>>();
        if (json == null || json.length() == 0) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                Map<String, String> map = new LinkedHashMap<String, String>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, object.isNull(key) ? null : object.optString(key));
                }
                list.add(map);
            }
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        return list;
    }

    /**
     * Writes a list of string maps as a JSON array of objects; anything else gives an empty array.
     */
    public static String toJson(Object value) {
        JSONArray array = new JSONArray();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item instanceof Map) {
                    array.put(toObject((Map<?, ?>) item));
                }
            }
        }
        return array.toString();
    }

    private static JSONObject toObject(Map<?, ?> map) {
        JSONObject object = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            try {
                object.put(String.valueOf(entry.getKey()),
                        entry.getValue() == null ? JSONObject.NULL : String.valueOf(entry.getValue()));
            } catch (JSONException e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
        return object;
    }
}
