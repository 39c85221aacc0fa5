/*
 * Stand-in for the Alipay SDK's PayTask, which a host app would bring with the Alipay SDK.
 * payV2 answers resultStatus "6001" (not paid, cancelled) unless a test's own call to
 * answerPaid(true) makes it answer "9000" (paid). Every order string it is given is recorded.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTask {

    private static volatile boolean paid;
    /** The order strings passed to payV2, oldest first. */
    public static final List<String> orders = new ArrayList<String>();

    public PayTask(Activity activity) {
    }

    /** Test hook: true makes payV2 answer paid ("9000"), false (the default) cancelled ("6001"). */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (orders) {
            orders.add(orderInfo);
        }
        Map<String, String> result = new HashMap<String, String>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
        }
        result.put("result", "");
        return result;
    }
}
