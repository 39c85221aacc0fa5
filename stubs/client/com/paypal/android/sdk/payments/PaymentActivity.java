/*
 * Stand-in for the PayPal Android SDK's payment screen, which a host app would bring with the
 * PayPal SDK. It takes the amount, currency and item as extras and ends at once: cancelled
 * (RESULT_CANCELED) unless a test's own call to answerPaid(true) makes it answer approved
 * (RESULT_OK with EXTRA_RESULT_CONFIRMATION, a confirmation JSON {"response":{"id","state"}}).
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PaymentActivity extends Activity {

    public static final String EXTRA_AMOUNT = "com.paypal.android.sdk.amount";
    public static final String EXTRA_CURRENCY = "com.paypal.android.sdk.currency";
    public static final String EXTRA_ITEM = "com.paypal.android.sdk.item";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

    private static volatile boolean paid;

    /** Test hook: true makes the screen answer approved, false (the default) cancelled. */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paid) {
            try {
                Intent intent = getIntent();
                JSONObject response = new JSONObject();
                response.put("id", "PAY-" + UUID.randomUUID().toString().replace("-", "").toUpperCase());
                response.put("state", "approved");
                JSONObject payment = new JSONObject();
                payment.put("amount", intent.getStringExtra(EXTRA_AMOUNT));
                payment.put("currency_code", intent.getStringExtra(EXTRA_CURRENCY));
                payment.put("short_description", intent.getStringExtra(EXTRA_ITEM));
                JSONObject confirmation = new JSONObject();
                confirmation.put("response", response);
                confirmation.put("payment", payment);
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT_CONFIRMATION, confirmation.toString());
                setResult(RESULT_OK, data);
            } catch (JSONException e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
