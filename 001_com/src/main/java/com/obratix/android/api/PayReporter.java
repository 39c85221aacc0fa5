package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

/**
 * Sends one "pay" report with order, amount and result fields.
 */
class PayReporter extends RequestTask {

    final PayArgs args;

    PayReporter(PayArgs args) {
        this.args = args;
    }

    public Void reportPay(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        args.collectApi.params.put("res", args.res + "");
        // Amount and order numbers go through + "". out_trade_no, subject and order_sign are put
        // as they are, so they may be null.
        args.collectApi.params.put("total_fee", args.totalFee + "");
        args.collectApi.params.put("recharge_order_no", args.rechargeOrderNo + "");
        args.collectApi.params.put("out_trade_no", args.outTradeNo);
        args.collectApi.params.put("subject", args.subject);
        args.collectApi.params.put("game_money", args.gameMoney + "");
        args.collectApi.params.put("code", args.code + "");
        args.collectApi.params.put("message", TextUtils.isEmpty(args.message) ? "" : args.message);
        // pay_method, originCode and originMessage fall back to "" when null or empty.
        args.collectApi.params.put("pay_method", TextUtils.isEmpty(args.payMethod) ? "" : args.payMethod);
        args.collectApi.params.put("originCode", TextUtils.isEmpty(args.originCode) ? "" : args.originCode);
        args.collectApi.params.put("originMessage", TextUtils.isEmpty(args.originMessage) ? "" : args.originMessage);
        args.collectApi.params.put("order_sign", args.orderSign);
        args.collectApi.params.put("actionname", "pay");
        CollectApi.appendParams(args.collectApi.params, uriBuilder);
        // The URL always ends in "&".
        String payUrl = uriBuilder.build().toString() + "&";
        HttpGet get = HttpDNSConfig.queryCacheGet(payUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(args.collectApi.context, get);
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportPay(url);
    }

}
