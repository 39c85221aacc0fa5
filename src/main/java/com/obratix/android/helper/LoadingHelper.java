package com.obratix.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obratix.android.DynamicLoader;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressUtils;

import org.json.JSONObject;

/**
 * What the payment screen hands off: the PayPal payment (started for result, then verified with
 * the server), and the restarts through login or tourist binding when the server asks for them.
 */
public final class LoadingHelper {

    public static final int REQUEST_PAYPAL = 4001;

    /** The payment screen waiting for a PayPal payment; dropped by release. */
    private static PaymentActivity payingActivity;

    private LoadingHelper() {
    }

    public static void hide(Activity activity) {
        ProgressUtils.dismiss();
    }

    /** params: the "k=v" pairs of the quickpay_paypal URL; amount, currency and item_name are used. */
    public static boolean handlePaypal(String[] params, PaymentActivity act) {
        Intent intent = new Intent(act, com.paypal.android.sdk.payments.PaymentActivity.class);
        for (String param : params) {
            int eq = param.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = param.substring(0, eq);
            String value = Uri.decode(param.substring(eq + 1));
            if ("amount".equals(key)) {
                intent.putExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_AMOUNT, value);
            } else if ("currency".equals(key)) {
                intent.putExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_CURRENCY, value);
            } else if ("item_name".equals(key)) {
                intent.putExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_ITEM, value);
            }
        }
        synchronized (LoadingHelper.class) {
            payingActivity = act;
        }
        act.startActivityForResult(intent, REQUEST_PAYPAL);
        return true;
    }

    /**
     * The PayPal result: a cancel fails the payment; an approved payment is verified with the
     * server on a worker thread and the outcome goes to act on the main thread.
     */
    public static void onActivityResult(final String encodedParams, final PaymentActivity act, int requestCode,
            int resultCode, Intent data, final String requestId) {
        if (requestCode != REQUEST_PAYPAL) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            release(act);
            act.onFailureWithThirdTradeNo("用户取消交易", 6001, "-9999", "", "paypal_cancel");
            return;
        }
        final String paymentId;
        try {
            String confirmation = data.getStringExtra(
                    com.paypal.android.sdk.payments.PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            paymentId = new JSONObject(confirmation).getJSONObject("response").getString("id");
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            release(act);
            act.onFailureWithThirdTradeNo("paypal支付失败", 6006, "-9999", "", "confirmation_unreadable");
            return;
        }
        act.showLoadingView();
        new Thread() {
            @Override
            public void run() {
                int status = 0;
                String errorCode = "-9999";
                String errorMessage = "paypal_unverified";
                try {
                    status = DynamicLoader.authApi.verifyPaypalOrder(act, encodedParams, paymentId, requestId);
                    errorCode = String.valueOf(status);
                } catch (ObraTixExceptionCode e) {
                    errorCode = String.valueOf(e.mCode);
                    errorMessage = e.getErrorMessage();
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                    errorMessage = e.getMessage();
                }
                final boolean paid = status == 1;
                final String code = errorCode;
                final String message = errorMessage;
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        synchronized (LoadingHelper.class) {
                            if (payingActivity != act) {
                                return;
                            }
                            payingActivity = null;
                        }
                        act.dismissLoadingView();
                        if (paid) {
                            act.onSuccessWithThirdTradeNo(paymentId, paymentId);
                        } else {
                            act.onFailureWithThirdTradeNo("paypal支付失败", 6006, code, paymentId, message);
                        }
                    }
                });
            }
        }.start();
    }

    /** The session expired: sign the account out and pay again after a new login. */
    public static void restartForLogin(PaymentActivity act, Bundle extras) {
        restart(act, extras, "login");
    }

    /** The server wants the tourist bound to an account first: bind, then pay again. */
    public static void restartForVerification(PaymentActivity act, Bundle extras) {
        restart(act, extras, "tourist_bind");
    }

    private static void restart(PaymentActivity act, Bundle extras, String mode) {
        DynamicLoader.userHelper.loginoutUser(act);
        PaymentActivity.orderId = "";
        Bundle bundle = new Bundle(extras);
        bundle.putString("intent", mode);
        if ("tourist_bind".equals(mode)) {
            bundle.putString("username", "");
            bundle.putString("password", "");
        }
        Intent intent = new Intent(act, Login_RegActivity.class);
        intent.putExtras(bundle);
        act.startActivity(intent);
    }

    /** Forgets the PayPal payment act was waiting for, so no late verification calls into it. */
    public static void release(PaymentActivity act) {
        synchronized (LoadingHelper.class) {
            if (payingActivity == act) {
                payingActivity = null;
            }
        }
    }
}
