package com.obratix.android.buvid;

import android.content.Context;

/**
 * Makes sure the device id exists from SDK init on.
 */
public final class BuvidInitializer {

    private BuvidInitializer() {
    }

    public static void init(Context context) {
        BuvidProvider.get(context);
    }
}
