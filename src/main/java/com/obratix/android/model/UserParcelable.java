package com.obratix.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in account: the session and profile of SignedInUser, with its user name and the
 * h5_paid_download values the server signed.
 */
public class UserParcelable extends SignedInUser {

    public String username;
    public int h5_paid_download = -1;
    public int h5_paid_download_sameSign = -1;

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject jo = super.toJson();
        jo.put("username", username);
        jo.put("h5_paid_download", h5_paid_download);
        jo.put("h5_paid_download_sameSign", h5_paid_download_sameSign);
        return jo;
    }

    @Override
    void readJson(JSONObject jo) {
        super.readJson(jo);
        username = optString(jo, "username");
        h5_paid_download = jo.optInt("h5_paid_download", -1);
        h5_paid_download_sameSign = jo.optInt("h5_paid_download_sameSign", -1);
    }
}
