package com.obratix.android.api;

/**
 * Arguments of one "pay" report (PayReporter).
 */
class PayArgs {

    CollectApi collectApi;
    int res;
    String totalFee;
    String rechargeOrderNo;
    String outTradeNo;
    String subject;
    String gameMoney;
    int code;
    String message;
    String payMethod;
    String originCode;
    String originMessage;
    String orderSign;
}
