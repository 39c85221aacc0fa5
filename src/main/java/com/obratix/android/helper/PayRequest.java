/*
 * Carries one payment request's seventeen fields as a Parcelable, so the launcher can hand it to
 * the payment screen in an Intent. Reading it back works only while the Parcel constructor matches
 * writeToParcel field by field.
 */
package com.obratix.android.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One payment the game asked for, handed from the launcher to the payment screen.
 */
public class PayRequest implements Parcelable {

    public long uid;
    public String username;
    public String role;
    public String channel_id;
    public String game_id;
    public int game_money;
    public String merchant_id;
    public int money;
    public long timestamp;
    public String out_trade_no;
    public String item_name;
    public String item_desc;
    public String version;
    public String zone_id;
    public String extension_info;
    public String notify_url;
    public String order_sign;

    /**
     * Android calls CREATOR to rebuild a PayRequest, or an array of them, from a Parcel.
     */
    public static final Creator<PayRequest> CREATOR = new Creator<PayRequest>() {
        @Override
        public PayRequest createFromParcel(Parcel in) {
            return new PayRequest(in);
        }

        @Override
        public PayRequest[] newArray(int size) {
            return new PayRequest[size];
        }
    };

    /**
     * Empty, so the sender can set the public fields one by one before parceling.
     */
    public PayRequest() {
    }

    /**
     * Must read in writeToParcel's exact order and types: a long, four strings, an int, a string,
     * an int, a long, then eight strings. A field added or moved on only one side makes every
     * later read take the wrong bytes.
     */
    protected PayRequest(Parcel in) {
        uid = in.readLong();
        username = in.readString();
        role = in.readString();
        channel_id = in.readString();
        game_id = in.readString();
        game_money = in.readInt();
        merchant_id = in.readString();
        money = in.readInt();
        timestamp = in.readLong();
        out_trade_no = in.readString();
        item_name = in.readString();
        item_desc = in.readString();
        version = in.readString();
        zone_id = in.readString();
        extension_info = in.readString();
        notify_url = in.readString();
        order_sign = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(username);
        dest.writeString(role);
        dest.writeString(channel_id);
        dest.writeString(game_id);
        dest.writeInt(game_money);
        dest.writeString(merchant_id);
        dest.writeInt(money);
        dest.writeLong(timestamp);
        dest.writeString(out_trade_no);
        dest.writeString(item_name);
        dest.writeString(item_desc);
        dest.writeString(version);
        dest.writeString(zone_id);
        dest.writeString(extension_info);
        dest.writeString(notify_url);
        dest.writeString(order_sign);
    }

    @Override
    public int describeContents() {
        // 0: nothing in the parcel is a file descriptor.
        return 0;
    }
}
