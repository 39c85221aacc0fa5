package com.obratix.android.api;

/**
 * Arguments of one "pay" report that carries external_uid (ExternalUidPayReporter).
 */
class ExternalUidPayArgs {

    CollectApi collectApi;
    int res;
    String totalFee;
    String rechargeOrderNo;
    String outTradeNo;
    String subject;
    String gameMoney;
    int code;
    String message;
    String externalUid;
}
