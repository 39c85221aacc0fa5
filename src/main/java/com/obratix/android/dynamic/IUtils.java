package com.obratix.android.dynamic;

import android.app.Activity;

/**
 * Device checks the SDK makes; built in or loaded from DExt.jar.
 */
public interface IUtils {

    boolean isConnectingToInternet(Activity activity);
}
