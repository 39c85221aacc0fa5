package com.obratix.android.utils;

/**
 * The device step of SDK init. Nothing in the SDK reads device facts from here (the callers read
 * Build themselves), so it keeps none.
 */
public final class DeviceEnv {

    private DeviceEnv() {
    }

    public static void initEnv() {
    }
}
