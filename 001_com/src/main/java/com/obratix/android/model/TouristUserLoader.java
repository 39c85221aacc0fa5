package com.obratix.android.model;

import android.content.Context;

import com.obratix.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and saves the signed-in tourist in the SDK's prefs, so it outlives one SDK call.
 */
public class TouristUserLoader {

    static final String KEY = "obratix_tourist_user";

    private final Context context;

    public TouristUserLoader(Context context) {
        this.context = context;
    }

    /** The saved tourist, or null when none is saved. */
    public TouristUserParceable load() {
        JSONObject jo = ModelJson.read(context, KEY);
        return jo == null ? null : TouristUserParceable.fromJson(jo);
    }

    /** The saved tourist, or a new empty one when none is saved. */
    public TouristUserParceable loadUser() {
        TouristUserParceable user = load();
        return user == null ? new TouristUserParceable() : user;
    }

    public void saveUser(TouristUserParceable user) {
        try {
            ModelJson.write(context, KEY, user == null ? null : user.toJson());
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /** Forgets the saved tourist. */
    public void clear() {
        ModelJson.write(context, KEY, null);
    }
}
