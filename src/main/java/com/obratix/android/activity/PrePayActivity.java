package com.obratix.android.activity;

import android.os.Bundle;

import com.obratix.android.helper.ActivityLauncher;

/**
 * "prePay": starts a new order on the payment screen with the launch's extras; the payment screen
 * ends the launch.
 */
public class PrePayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentActivity.orderId = "";
        new ActivityLauncher(this).startPayment(getIntent().getExtras());
        finish();
    }
}
