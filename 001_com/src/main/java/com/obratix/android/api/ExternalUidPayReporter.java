package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

/**
 * Sends a "pay" report, the same actionname as PayReporter. It carries external_uid in place of
 * order_sign, pay_method and the origin fields.
 */
class ExternalUidPayReporter extends RequestTask {

    final ExternalUidPayArgs args;

    ExternalUidPayReporter(ExternalUidPayArgs args) {
        this.args = args;
    }

    public Void reportExternalUidPay(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        args.collectApi.params.put("res", args.res + "");
        args.collectApi.params.put("total_fee", args.totalFee + "");
        args.collectApi.params.put("recharge_order_no", args.rechargeOrderNo + "");
        // out_trade_no and subject are put as they are. Numeric fields go through + "".
        args.collectApi.params.put("out_trade_no", args.outTradeNo);
        args.collectApi.params.put("subject", args.subject);
        args.collectApi.params.put("game_money", args.gameMoney + "");
        args.collectApi.params.put("code", args.code + "");
        args.collectApi.params.put("message", TextUtils.isEmpty(args.message) ? "" : args.message);
        // external_uid is put as it is, with no fallback.
        args.collectApi.params.put("external_uid", args.externalUid);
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
        return reportExternalUidPay(url);
    }

}
