/*
 * Reports a payment tied to an external user id as a GET with actionname "pay". The order fields
 * and external_uid are written into outer.collectApi.params, the map is appended to the URL with a
 * trailing "&", and HttpManager sends it. It carries the same order fields as PayReporter, but
 * adds external_uid and leaves out pay_method, originCode, originMessage and order_sign.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

class ExternalUidPayReporter extends RequestTask {

    final ExternalUidPayArgs outer;

    ExternalUidPayReporter(ExternalUidPayArgs outer) {
        this.outer = outer;
    }

    public Void reportExternalUidPay(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        // Fields concatenated with "" turn null into the text "null". outTradeNo, subject and
        // externalUid are stored as they are.
        outer.collectApi.params.put("res", outer.res + "");
        outer.collectApi.params.put("total_fee", outer.totalFee + "");
        outer.collectApi.params.put("recharge_order_no", outer.rechargeOrderNo + "");
        outer.collectApi.params.put("out_trade_no", outer.outTradeNo);
        outer.collectApi.params.put("subject", outer.subject);
        outer.collectApi.params.put("game_money", outer.gameMoney + "");
        outer.collectApi.params.put("code", outer.code + "");
        // message is the only field here that falls back to "" when null or empty.
        outer.collectApi.params.put("message", TextUtils.isEmpty(outer.message) ? "" : outer.message);
        outer.collectApi.params.put("external_uid", outer.externalUid);
        outer.collectApi.params.put("actionname", "pay");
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
        return reportExternalUidPay(url);
    }

}
