/*
 * Reports a payment identified by paymentId as a GET with actionname "pay". It writes the order
 * fields, result code and message, origin fields and payment_id into outer.collectApi.params and
 * appends the map to the URL. Unlike the other reporters shown, it adds no trailing "&". It also
 * builds a plain HttpGet instead of using HttpDNSConfig.queryCacheGet.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

class PaymentIdPayReporter extends RequestTask {

    final PaymentIdPayArgs outer;

    PaymentIdPayReporter(PaymentIdPayArgs outer) {
        this.outer = outer;
    }

    public Void reportPaymentIdPay(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        // Fields concatenated with "" turn null into the text "null". outTradeNo, subject and
        // paymentId are stored as they are.
        outer.collectApi.params.put("res", outer.res + "");
        outer.collectApi.params.put("total_fee", outer.totalFee + "");
        outer.collectApi.params.put("recharge_order_no", outer.rechargeOrderNo + "");
        outer.collectApi.params.put("out_trade_no", outer.outTradeNo);
        outer.collectApi.params.put("subject", outer.subject);
        outer.collectApi.params.put("game_money", outer.gameMoney + "");
        outer.collectApi.params.put("code", outer.code + "");
        // message, originMessage and originCode fall back to "" when null or empty.
        outer.collectApi.params.put("message", TextUtils.isEmpty(outer.message) ? "" : outer.message);
        outer.collectApi.params.put("originMessage", TextUtils.isEmpty(outer.originMessage) ? "" : outer.originMessage);
        outer.collectApi.params.put("originCode", TextUtils.isEmpty(outer.originCode) ? "" : outer.originCode);
        outer.collectApi.params.put("actionname", "pay");
        outer.collectApi.params.put("payment_id", outer.paymentId);
        CollectApi.appendParams(outer.collectApi.params, uriBuilder);
        // The URL is used exactly as the builder produces it.
        String payUrl = uriBuilder.build().toString();
        // The request is built directly from the URL string rather than through HttpDNSConfig.
        HttpGet get = new HttpGet(payUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(outer.collectApi.context, get);
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportPaymentIdPay(url);
    }

}
