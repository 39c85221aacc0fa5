package com.obratix.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a signed-in account and a signed-in tourist both hold: uid, session token with its expiry
 * (epoch ms) and profile; saved as JSON by their loaders.
 */
public abstract class SignedInUser {

    public long uid_long;
    public String nickname;
    public String access_token;
    public String refresh_token;
    public long expire_in;
    public long long_expire_in;
    public long last_login_time;
    public String avatar;
    public String s_avatar;
    public String activation;
    public int realname_verified;

    JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("uid_long", uid_long);
        jo.put("nickname", nickname);
        jo.put("access_token", access_token);
        jo.put("refresh_token", refresh_token);
        jo.put("expire_in", expire_in);
        jo.put("long_expire_in", long_expire_in);
        jo.put("last_login_time", last_login_time);
        jo.put("avatar", avatar);
        jo.put("s_avatar", s_avatar);
        jo.put("activation", activation);
        jo.put("realname_verified", realname_verified);
        return jo;
    }

    void readJson(JSONObject jo) {
        uid_long = jo.optLong("uid_long");
        nickname = optString(jo, "nickname");
        access_token = optString(jo, "access_token");
        refresh_token = optString(jo, "refresh_token");
        expire_in = jo.optLong("expire_in");
        long_expire_in = jo.optLong("long_expire_in");
        last_login_time = jo.optLong("last_login_time");
        avatar = optString(jo, "avatar");
        s_avatar = optString(jo, "s_avatar");
        activation = optString(jo, "activation");
        realname_verified = jo.optInt("realname_verified");
    }

    /** The string at key, or null when it is absent or JSON null. */
    static String optString(JSONObject jo, String key) {
        return jo.isNull(key) ? null : jo.optString(key);
    }
}
