package com.obratix.android.api;

import android.net.Uri;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

/**
 * Sends one "free_flow" report as a GET, with its query built from the collectApi params.
 */
class FreeFlowReporter extends RequestTask {

    final FreeFlowArgs args;

    FreeFlowReporter(FreeFlowArgs args) {
        this.args = args;
    }

    public Void reportFreeFlow(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        args.collectApi.params.put("code", args.code + "");
        args.collectApi.params.put("message", args.message);
        args.collectApi.params.put("source_url", args.sourceUrl);
        // Without info, only target_url is filled, copied from sourceUrl. flag, ip, pip and
        // product keep whatever the map already held.
        if (null != args.info) {
            args.collectApi.params.put("flag", args.info.getFlag() + "");
            args.collectApi.params.put("ip", args.info.getIp());
            args.collectApi.params.put("pip", args.info.getPip());
            args.collectApi.params.put("target_url", args.info.getTargetUrl());
            args.collectApi.params.put("product", args.info.getProduct() + "");
        } else {
            args.collectApi.params.put("target_url", args.sourceUrl);
        }
        args.collectApi.params.put("actionname", "free_flow");
        CollectApi.appendParams(args.collectApi.params, uriBuilder);
        // The built URL always ends in "&", so "...?code=0" becomes "...?code=0&".
        String webFreeUrl = uriBuilder.build().toString() + "&";
        HttpGet get = HttpDNSConfig.queryCacheGet(webFreeUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The response is not read, and the method always returns null.
        HttpManager.executeForString(args.collectApi.context, get);
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportFreeFlow(url);
    }

}
