package com.obratix.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the host app's package.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /** The host app's version name; "" when it has none. Never null. */
    public static String getPackageVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.printExceptionStackTrace(e);
            return "";
        }
    }
}
