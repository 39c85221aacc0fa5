package com.obratix.android.callbacklistener;

/**
 * The game's listener for the end of SDK init.
 */
public interface InitCallbackListener {

    void onSuccess();

    void onFailed();
}
