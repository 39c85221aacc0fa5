package com.obratix.android.callbacklistener;

import android.os.Bundle;

/**
 * The game's listener for one SDK call: a result Bundle, a failure the server or user gave, or an
 * error of the SDK itself.
 */
public interface CallbackListener {

    void onSuccess(Bundle bundle);

    void onFailed(ObraTixError error);

    void onError(ObraTixError error);
}
