package com.obratix.android.api;

/**
 * Arguments of one "pay" report (PayReporter).
 */
class PayArgs extends PayArgsBase {

    String payMethod;
    String originCode;
    String originMessage;
    String orderSign;
}
