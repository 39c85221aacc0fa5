package com.obratix.android.utils;

import android.content.Context;

/**
 * Finds the SDK's styles by name among the host app's resources.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The id of the named style, or 0 when there is none. */
    public static int getStyleId(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }
}
