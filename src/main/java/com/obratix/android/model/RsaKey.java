/*
 * A Parcelable holder of a key string, its hash and an int timestamp, passed between components.
 * The no-argument constructor leaves the strings null and the timestamp 0 for callers to fill.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server's RSA public key (PEM body only) for encrypting the password, with its hash and time.
 */
public class RsaKey implements Parcelable {

    public String publicKey;
    public String hash;
    public int timestamp;

    public static final Creator<RsaKey> CREATOR = new Creator<RsaKey>() {
        @Override
        public RsaKey createFromParcel(Parcel in) {
            return new RsaKey(in);
        }

        @Override
        public RsaKey[] newArray(int size) {
            return new RsaKey[size];
        }
    };

    public RsaKey() {
    }

    /**
     * The read order publicKey, hash, timestamp must match writeToParcel exactly. The timestamp
     * goes through writeInt and readInt, so changing its type means changing both sides.
     */
    protected RsaKey(Parcel in) {
        publicKey = in.readString();
        hash = in.readString();
        timestamp = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(publicKey);
        dest.writeString(hash);
        dest.writeInt(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
