/*
 * One coupon the server offers, made Parcelable so it can travel between screens in an Intent or
 * Bundle. Its Parcel constructor must read the fields exactly as writeToParcel writes them.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coupon the server offers to the user.
 */
public class Coupon implements Parcelable {

    public String couponNo;
    public String title;
    public String itemName;
    public String itemDesc;
    public int couponStatus;
    public String usedBeginTime;
    public String usedEndTime;

    /**
     * Android calls CREATOR to rebuild a Coupon, or an array of them, from a Parcel.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    public Coupon(String couponNo, String title, String itemName, String itemDesc, int couponStatus,
            String usedBeginTime, String usedEndTime) {
        this.couponNo = couponNo;
        this.title = title;
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.couponStatus = couponStatus;
        this.usedBeginTime = usedBeginTime;
        this.usedEndTime = usedEndTime;
    }

    /**
     * Mirrors writeToParcel: four strings, the int couponStatus, then two strings. Any change must
     * be made at the same place in both methods, or later fields read the wrong bytes.
     */
    protected Coupon(Parcel in) {
        couponNo = in.readString();
        title = in.readString();
        itemName = in.readString();
        itemDesc = in.readString();
        couponStatus = in.readInt();
        usedBeginTime = in.readString();
        usedEndTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(couponNo);
        dest.writeString(title);
        dest.writeString(itemName);
        dest.writeString(itemDesc);
        dest.writeInt(couponStatus);
        dest.writeString(usedBeginTime);
        dest.writeString(usedEndTime);
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors in the parcel.
        return 0;
    }
}
