package com.obratix.android.callbacklistener;

/**
 * The game's listener for a payment, told the game's order number (out_trade_no) with each result.
 */
public interface OrderCallbackListener {

    void onSuccess(String outTradeNo, String bsTradeNo);

    void onFailed(String outTradeNo, ObraTixError error);

    void onError(String outTradeNo, ObraTixError error);
}
