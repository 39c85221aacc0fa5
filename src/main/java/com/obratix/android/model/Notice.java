/*
 * Carries the notice between Android components as a Parcelable whose public fields callers read
 * directly. writeToParcel and the Parcel constructor are a matched pair: they write and read the
 * same ten fields with the same types in the same order. The order matters because a parcel
 * carries no field names.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notice shown before login; openLogin 0 means login is closed.
 */
public class Notice implements Parcelable {

    public int code;
    public String message;
    public int openLogin;
    public int hasNotice;
    public String title;
    public int type;
    public String imageUrl;
    public String content;
    public long startTime;
    public long endTime;

    /**
     * The framework uses this to rebuild a Notice from a parcel and to size arrays of them; it
     * only delegates to the Parcel constructor.
     */
    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel in) {
            return new Notice(in);
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };

    public Notice(int code, String message, int openLogin, int hasNotice, String title, int type,
            String imageUrl, String content, long startTime, long endTime) {
        this.code = code;
        this.message = message;
        this.openLogin = openLogin;
        this.hasNotice = hasNotice;
        this.title = title;
        this.type = type;
        this.imageUrl = imageUrl;
        this.content = content;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Adding, dropping or moving a field in one
     * method but not the other shifts every later read, for example reading a string where an int
     * was written.
     */
    protected Notice(Parcel in) {
        code = in.readInt();
        message = in.readString();
        openLogin = in.readInt();
        hasNotice = in.readInt();
        title = in.readString();
        type = in.readInt();
        imageUrl = in.readString();
        content = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeInt(openLogin);
        dest.writeInt(hasNotice);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(imageUrl);
        dest.writeString(content);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors or other special objects.
        return 0;
    }
}
