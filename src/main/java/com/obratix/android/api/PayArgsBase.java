package com.obratix.android.api;

/**
 * The order and result fields the three "pay" reports share (PayArgs, ExternalUidPayArgs,
 * PaymentIdPayArgs).
 */
class PayArgsBase {

    CollectApi collectApi;
    int res;
    String totalFee;
    String rechargeOrderNo;
    String outTradeNo;
    String subject;
    String gameMoney;
    int code;
    String message;
}
