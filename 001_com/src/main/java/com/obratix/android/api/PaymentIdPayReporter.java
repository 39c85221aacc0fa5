package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

/**
 * Sends a "pay" report keyed by payment_id.
 */
class PaymentIdPayReporter extends RequestTask {

    final PaymentIdPayArgs args;

    PaymentIdPayReporter(PaymentIdPayArgs args) {
        this.args = args;
    }

    public Void reportPaymentIdPay(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        args.collectApi.params.put("res", args.res + "");
        args.collectApi.params.put("total_fee", args.totalFee + "");
        args.collectApi.params.put("recharge_order_no", args.rechargeOrderNo + "");
        args.collectApi.params.put("out_trade_no", args.outTradeNo);
        args.collectApi.params.put("subject", args.subject);
        args.collectApi.params.put("game_money", args.gameMoney + "");
        args.collectApi.params.put("code", args.code + "");
        args.collectApi.params.put("message", TextUtils.isEmpty(args.message) ? "" : args.message);
        // originMessage and originCode fall back to "" when null or empty.
        args.collectApi.params.put("originMessage", TextUtils.isEmpty(args.originMessage) ? "" : args.originMessage);
        args.collectApi.params.put("originCode", TextUtils.isEmpty(args.originCode) ? "" : args.originCode);
        args.collectApi.params.put("actionname", "pay");
        // payment_id is written after actionname and put as it is.
        args.collectApi.params.put("payment_id", args.paymentId);
        CollectApi.appendParams(args.collectApi.params, uriBuilder);
        // This URL gets no trailing "&". The request is a plain HttpGet rather than one from
        // HttpDNSConfig.queryCacheGet.
        String payUrl = uriBuilder.build().toString();
        HttpGet get = new HttpGet(payUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(args.collectApi.context, get);
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportPaymentIdPay(url);
    }

}
