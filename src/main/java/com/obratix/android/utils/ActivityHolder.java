package com.obratix.android.utils;

import android.app.Activity;

import java.util.UUID;

/**
 * The id of this SDK session, made anew each time the SDK is initialised with the game's activity.
 */
public final class ActivityHolder {

    private static String sessionId;

    private ActivityHolder() {
    }

    /** Starts a new session id. */
    public static synchronized void set(Activity activity) {
        sessionId = UUID.randomUUID().toString().replace("-", "");
    }

    /** The id of the current session; one is made if set() was not called yet. */
    public static synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString().replace("-", "");
        }
        return sessionId;
    }
}
