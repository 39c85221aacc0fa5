package com.obratix.android.callbacklistener;

import android.content.Context;
import android.os.Bundle;

/**
 * The callback of an SDK background task, called on the main thread with the task's result Bundle.
 */
public abstract class SimpleTaskCallBackListener {

    /** context: the caller's screen; nothing here needs it. */
    public SimpleTaskCallBackListener(Context context) {
    }

    public abstract void onSuccess(Bundle result);

    public abstract void onFailed(Bundle result);
}
