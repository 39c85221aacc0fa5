package com.obratix.android.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The SDK's one progress dialog: show replaces any shown one, dismiss closes it.
 */
public final class ProgressUtils {

    private static ProgressDialog dialog;

    private ProgressUtils() {
    }

    public static synchronized void show(Context context, CharSequence title, String message,
            boolean indeterminate, boolean cancelable) {
        dismiss();
        dialog = ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }

    /** Closes the shown dialog, if any; safe from any thread. */
    public static synchronized void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                LogUtils.printExceptionStackTrace(e);
            }
            dialog = null;
        }
    }
}
