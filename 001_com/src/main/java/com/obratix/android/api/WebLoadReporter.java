package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

/**
 * Sends one "webload" report about a loaded web page.
 */
class WebLoadReporter extends RequestTask {

    final WebLoadArgs args;

    WebLoadReporter(WebLoadArgs args) {
        this.args = args;
    }

    public Void reportWebLoad(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // The text fields fall back to "" when null or empty. code instead goes through + "".
        args.collectApi.params.put("web_type", TextUtils.isEmpty(args.webType) ? "" : args.webType);
        args.collectApi.params.put("web_url", TextUtils.isEmpty(args.webUrl) ? "" : args.webUrl);
        args.collectApi.params.put("code", args.code + "");
        args.collectApi.params.put("message", TextUtils.isEmpty(args.message) ? "" : args.message);
        args.collectApi.params.put("actionname", "webload");
        CollectApi.appendParams(args.collectApi.params, uriBuilder);
        // The URL always ends in "&".
        String webLoadUrl = uriBuilder.build().toString() + "&";

        HttpGet get = HttpDNSConfig.queryCacheGet(webLoadUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(args.collectApi.context, get);
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportWebLoad(url);
    }

}
