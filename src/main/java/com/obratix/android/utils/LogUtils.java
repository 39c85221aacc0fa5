/*
 * Writes every message at error level under one tag. The stack-trace methods ignore a null
 * throwable, and String.valueOf keeps a null message from reaching Log as null.
 */
package com.obratix.android.utils;

import android.util.Log;

/**
 * The SDK's one log helper: messages and stack traces under one tag. It never throws.
 */
public final class LogUtils {

    private static final String TAG = "ObraTixSDK";

    private LogUtils() {
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void printExceptionStackTrace(Throwable e) {
        printThrowableStackTrace(e, true);
    }

    public static void printThrowableStackTrace(Throwable e) {
        printThrowableStackTrace(e, true);
    }

    public static void printThrowableStackTrace(Throwable e, boolean withTrace) {
        if (e == null) {
            return;
        }
        if (withTrace) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        } else {
            // Without a trace, logs only the throwable's toString, which is its class name and
            // message.
            Log.e(TAG, String.valueOf(e));
        }
    }
}
