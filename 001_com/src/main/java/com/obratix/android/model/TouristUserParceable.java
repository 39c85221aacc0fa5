package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in tourist (guest): uid, session token with its expiry (epoch ms) and profile.
 */
public class TouristUserParceable implements Parcelable {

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

    public static final Creator<TouristUserParceable> CREATOR = new Creator<TouristUserParceable>() {
        @Override
        public TouristUserParceable createFromParcel(Parcel in) {
            return new TouristUserParceable(in);
        }

        @Override
        public TouristUserParceable[] newArray(int size) {
            return new TouristUserParceable[size];
        }
    };

    public TouristUserParceable() {
    }

    protected TouristUserParceable(Parcel in) {
        uid_long = in.readLong();
        nickname = in.readString();
        access_token = in.readString();
        refresh_token = in.readString();
        expire_in = in.readLong();
        long_expire_in = in.readLong();
        last_login_time = in.readLong();
        avatar = in.readString();
        s_avatar = in.readString();
        activation = in.readString();
        realname_verified = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid_long);
        dest.writeString(nickname);
        dest.writeString(access_token);
        dest.writeString(refresh_token);
        dest.writeLong(expire_in);
        dest.writeLong(long_expire_in);
        dest.writeLong(last_login_time);
        dest.writeString(avatar);
        dest.writeString(s_avatar);
        dest.writeString(activation);
        dest.writeInt(realname_verified);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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

    static TouristUserParceable fromJson(JSONObject jo) {
        TouristUserParceable user = new TouristUserParceable();
        user.uid_long = jo.optLong("uid_long");
        user.nickname = ModelJson.optString(jo, "nickname");
        user.access_token = ModelJson.optString(jo, "access_token");
        user.refresh_token = ModelJson.optString(jo, "refresh_token");
        user.expire_in = jo.optLong("expire_in");
        user.long_expire_in = jo.optLong("long_expire_in");
        user.last_login_time = jo.optLong("last_login_time");
        user.avatar = ModelJson.optString(jo, "avatar");
        user.s_avatar = ModelJson.optString(jo, "s_avatar");
        user.activation = ModelJson.optString(jo, "activation");
        user.realname_verified = jo.optInt("realname_verified");
        return user;
    }
}
