package com.obratix.android.api;

/**
 * Time stamps sent with requests.
 */
public final class TimeHelper {

    private TimeHelper() {
    }

    /** The current time in whole seconds since the epoch. */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }
}
