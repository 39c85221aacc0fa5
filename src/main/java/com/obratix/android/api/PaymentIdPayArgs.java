package com.obratix.android.api;

/**
 * Arguments of one "pay" report keyed by payment_id (PaymentIdPayReporter).
 */
class PaymentIdPayArgs extends PayArgsBase {

    String originMessage;
    String originCode;
    String paymentId;
}
