package com.obratix.android.api;

/**
 * Arguments of one "pay" report keyed by payment_id (PaymentIdPayReporter).
 */
class PaymentIdPayArgs {

    CollectApi collectApi;
    int res;
    String totalFee;
    String rechargeOrderNo;
    String outTradeNo;
    String subject;
    String gameMoney;
    int code;
    String message;
    String originMessage;
    String originCode;
    String paymentId;
}
