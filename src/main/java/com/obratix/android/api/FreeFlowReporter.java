/*
 * Reports a free-flow event as a GET. code, message and source_url are always written. Then either
 * the five fields from outer.info are added or, when info is null, target_url is copied from
 * source_url. actionname "free_flow" is set last, the map is appended to the URL with a trailing
 * "&", and the request is sent.
 */
package com.obratix.android.api;

import android.net.Uri;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

class FreeFlowReporter extends RequestTask {

    final FreeFlowArgs outer;

    FreeFlowReporter(FreeFlowArgs outer) {
        this.outer = outer;
    }

    public Void reportFreeFlow(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        outer.collectApi.params.put("code", outer.code + "");
        outer.collectApi.params.put("message", outer.message);
        outer.collectApi.params.put("source_url", outer.sourceUrl);
        // Example: if info is null, target_url equals sourceUrl, and flag, ip, pip and product are
        // not written by this call. Any values those keys already hold in the map are left as they
        // were.
        if (null != outer.info) {
            // flag and product are turned into text with + "". ip, pip and target_url are stored
            // as returned by info.
            outer.collectApi.params.put("flag", outer.info.getFlag() + "");
            outer.collectApi.params.put("ip", outer.info.getIp());
            outer.collectApi.params.put("pip", outer.info.getPip());
            outer.collectApi.params.put("target_url", outer.info.getTargetUrl());
            outer.collectApi.params.put("product", outer.info.getProduct() + "");
        } else {
            outer.collectApi.params.put("target_url", outer.sourceUrl);
        }
        outer.collectApi.params.put("actionname", "free_flow");
        CollectApi.appendParams(outer.collectApi.params, uriBuilder);
        String webFreeUrl = uriBuilder.build().toString() + "&";
        HttpGet get = HttpDNSConfig.queryCacheGet(webFreeUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(outer.collectApi.context, get);
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportFreeFlow(url);
    }

}
