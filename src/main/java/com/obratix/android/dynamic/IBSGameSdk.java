/*
 * Lists what the SDK offers the game. Account calls report through a CallbackListener, payment
 * through an OrderCallbackListener and exit through an ExitCallbackListener; setAccountListener
 * names the listener told when the signed-in account is given up.
 */
package com.obratix.android.dynamic;

import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.OrderCallbackListener;

/**
 * What the SDK offers the game: sign-in, payment, exit and role reports.
 */
public interface IBSGameSdk {

    void register(CallbackListener listener);

    void login(CallbackListener listener);

    void logout(CallbackListener listener);

    /**
     * outTradeNo is the game's order number, which each OrderCallbackListener result carries back.
     */
    void pay(long uid, String username, String role, String zoneId, int money, int gameMoney,
            String outTradeNo, String itemName, String itemDesc, String extensionInfo, String notifyUrl,
            String orderSign, OrderCallbackListener listener);

    void isRealNameAuth(CallbackListener listener);

    void isLogin(CallbackListener listener);

    void getUserInfo(CallbackListener listener);

    void exit(ExitCallbackListener listener);

    void setAccountListener(AccountCallBackListener accountListener);

    void createRole(String serverInfo, String roleInfo);
}
