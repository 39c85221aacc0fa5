/*
 * Stand-in for the Alipay SDK's result wrapper, which a host app would bring with the Alipay SDK:
 * reads the "resultStatus" a PayTask.payV2 map holds.
 */
package com.alipay.android.app.lib;

import java.util.Map;

public class Result {

    private final String resultStatus;

    public Result(Map result) {
        Object status = result == null ? null : result.get("resultStatus");
        resultStatus = status == null ? null : status.toString();
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
