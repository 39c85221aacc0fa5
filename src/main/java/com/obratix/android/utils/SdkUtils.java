/*
 * Implements the IUtils connectivity check with the system ConnectivityManager.
 */
package com.obratix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obratix.android.dynamic.IUtils;

/**
 * The built-in device checks.
 */
public class SdkUtils implements IUtils {

    /** True when the device has a connected active network. */
    @Override
    public boolean isConnectingToInternet(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is still only connecting, gives false.
        return info != null && info.isConnected();
    }
}
