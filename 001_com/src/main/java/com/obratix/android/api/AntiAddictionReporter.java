package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

/**
 * Sends one "anti" report with code and message.
 */
class AntiAddictionReporter extends RequestTask {

    final AntiAddictionArgs args;

    AntiAddictionReporter(AntiAddictionArgs args) {
        this.args = args;
    }

    public Void reportAntiAddiction(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // A null or empty code or message becomes "", so both keys are always present.
        args.collectApi.params.put("code", TextUtils.isEmpty(args.code) ? "" : args.code);
        args.collectApi.params.put("message", TextUtils.isEmpty(args.message) ? "" : args.message);
        args.collectApi.params.put("actionname", "anti");
        CollectApi.appendParams(args.collectApi.params, uriBuilder);
        // The URL always ends in "&", like the other collect reports.
        String webAntiUrl = uriBuilder.build().toString() + "&";

        HttpGet get = HttpDNSConfig.queryCacheGet(webAntiUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(args.collectApi.context, get);
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportAntiAddiction(url);
    }

}
