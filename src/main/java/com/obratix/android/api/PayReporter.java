/*
 * Reports a payment as a GET with actionname "pay". reportPay writes the order fields, result code
 * and message, pay method, originCode and originMessage, and order_sign into
 * outer.collectApi.params. It then appends the whole map to the URL with a trailing "&" and sends
 * it through HttpManager. execute only forwards the URL.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

class PayReporter extends RequestTask {

    final PayArgs outer;

    PayReporter(PayArgs outer) {
        this.outer = outer;
    }

    public Void reportPay(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        // res, totalFee, rechargeOrderNo, gameMoney and code are turned into text with + "", so a
        // null becomes "null".
        outer.collectApi.params.put("res", outer.res + "");
        outer.collectApi.params.put("total_fee", outer.totalFee + "");
        outer.collectApi.params.put("recharge_order_no", outer.rechargeOrderNo + "");
        outer.collectApi.params.put("out_trade_no", outer.outTradeNo);
        outer.collectApi.params.put("subject", outer.subject);
        outer.collectApi.params.put("game_money", outer.gameMoney + "");
        outer.collectApi.params.put("code", outer.code + "");
        // message, payMethod, originCode and originMessage fall back to "" when null or empty.
        // outTradeNo, subject and orderSign are stored as they are.
        outer.collectApi.params.put("message", TextUtils.isEmpty(outer.message) ? "" : outer.message);
        outer.collectApi.params.put("pay_method", TextUtils.isEmpty(outer.payMethod) ? "" : outer.payMethod);
        outer.collectApi.params.put("originCode", TextUtils.isEmpty(outer.originCode) ? "" : outer.originCode);
        outer.collectApi.params.put("originMessage", TextUtils.isEmpty(outer.originMessage) ? "" : outer.originMessage);
        outer.collectApi.params.put("order_sign", outer.orderSign);
        outer.collectApi.params.put("actionname", "pay");
        // The keys written above stay in outer.collectApi.params after this call.
        CollectApi.appendParams(outer.collectApi.params, uriBuilder);
        String payUrl = uriBuilder.build().toString() + "&";
        HttpGet get = HttpDNSConfig.queryCacheGet(payUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(outer.collectApi.context, get);
        // The response string is dropped, and the method returns null.
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportPay(url);
    }

}
