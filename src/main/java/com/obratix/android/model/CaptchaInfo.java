/*
 * Holds the server's answer for starting a captcha, and is Parcelable so WindowHelper can put it
 * in a Bundle under captchResult. The Parcel constructor and writeToParcel must keep the same
 * field order and types.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the server hands back to start a captcha: its type, the page url and the challenge values.
 */
public class CaptchaInfo implements Parcelable {

    public int code;
    public String message;
    public int captcha_type;
    public String image_token;
    public String url;
    public String challenge;
    public String gt_user_id;
    public String gs;
    public String gt;

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel, for example when the
     * Bundle is delivered to its callback.
     */
    public static final Creator<CaptchaInfo> CREATOR = new Creator<CaptchaInfo>() {
        @Override
        public CaptchaInfo createFromParcel(Parcel in) {
            return new CaptchaInfo(in);
        }

        @Override
        public CaptchaInfo[] newArray(int size) {
            return new CaptchaInfo[size];
        }
    };

    public CaptchaInfo(int code, String message, int captcha_type, String image_token, String url,
            String challenge, String gt_user_id, String gs, String gt) {
        this.code = code;
        this.message = message;
        this.captcha_type = captcha_type;
        this.image_token = image_token;
        this.url = url;
        this.challenge = challenge;
        this.gt_user_id = gt_user_id;
        this.gs = gs;
        this.gt = gt;
    }

    /**
     * Reads in writeToParcel's order: an int, a string, an int, then six strings. Moving or adding
     * a field on one side only shifts every later read onto the wrong value.
     */
    protected CaptchaInfo(Parcel in) {
        code = in.readInt();
        message = in.readString();
        captcha_type = in.readInt();
        image_token = in.readString();
        url = in.readString();
        challenge = in.readString();
        gt_user_id = in.readString();
        gs = in.readString();
        gt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeInt(captcha_type);
        dest.writeString(image_token);
        dest.writeString(url);
        dest.writeString(challenge);
        dest.writeString(gt_user_id);
        dest.writeString(gs);
        dest.writeString(gt);
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }
}
