package com.obratix.android.model;

import android.content.Context;

import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and saves one signed-in user as a JSON object under a key of the SDK's prefs, so it
 * outlives one SDK call. UserLoader and TouristUserLoader say which user and key.
 */
abstract class SavedUserLoader<T extends SignedInUser> {

    private final Context context;
    private final String key;

    SavedUserLoader(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    abstract T newUser();

    /** The saved user, or null when none is saved. */
    public T load() {
        String text = PrefsUtils.get(context, key);
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            T user = newUser();
            user.readJson(new JSONObject(text));
            return user;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }

    /** The saved user, or a new empty one when none is saved. */
    public T loadUser() {
        T user = load();
        return user == null ? newUser() : user;
    }

    public void saveUser(T user) {
        try {
            PrefsUtils.put(context, key, user == null ? null : user.toJson().toString());
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /** Forgets the saved user. */
    public void clear() {
        PrefsUtils.put(context, key, null);
    }
}
