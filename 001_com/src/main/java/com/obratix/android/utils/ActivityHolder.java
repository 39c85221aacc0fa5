package com.obratix.android.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * The game's activity the SDK was initialised with, and the id of this SDK session.
 */
public final class ActivityHolder {

    private static WeakReference<Activity> activityRef;
    private static String sessionId;

    private ActivityHolder() {
    }

    /** Stores the activity and starts a new session id. */
    public static synchronized void set(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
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
