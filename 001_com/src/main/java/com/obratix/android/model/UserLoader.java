package com.obratix.android.model;

import android.content.Context;

import com.obratix.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and saves the signed-in account in the SDK's prefs, so it outlives one SDK call.
 */
public class UserLoader {

    static final String KEY = "obratix_user";

    private final Context context;

    public UserLoader(Context context) {
        this.context = context;
    }

    /** The saved account, or null when none is saved. */
    public UserParcelable load() {
        JSONObject jo = ModelJson.read(context, KEY);
        return jo == null ? null : UserParcelable.fromJson(jo);
    }

    /** The saved account, or a new empty one when none is saved. */
    public UserParcelable loadUser() {
        UserParcelable user = load();
        return user == null ? new UserParcelable() : user;
    }

    public void saveUser(UserParcelable user) {
        try {
            ModelJson.write(context, KEY, user == null ? null : user.toJson());
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /** Forgets the saved account. */
    public void clear() {
        ModelJson.write(context, KEY, null);
    }
}
