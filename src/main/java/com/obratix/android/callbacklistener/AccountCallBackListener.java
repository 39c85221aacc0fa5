package com.obratix.android.callbacklistener;

/**
 * The game's listener told when the signed-in account was given up (switched or no longer valid).
 */
public interface AccountCallBackListener {

    void onAccountInvalid();
}
