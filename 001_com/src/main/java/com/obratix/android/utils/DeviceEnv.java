package com.obratix.android.utils;

import android.os.Build;

/**
 * The device the SDK runs on, read once at init.
 */
public final class DeviceEnv {

    public static String brand = "";
    public static String model = "";
    public static String osVersion = "";
    public static int sdkInt;

    private DeviceEnv() {
    }

    public static void initEnv() {
        brand = Build.BRAND == null ? "" : Build.BRAND;
        model = Build.MODEL == null ? "" : Build.MODEL;
        osVersion = Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
        sdkInt = Build.VERSION.SDK_INT;
    }
}
