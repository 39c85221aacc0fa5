/*
 * Sends an anti-addiction report as one HTTP GET. execute passes the base URL to
 * reportAntiAddiction, which writes code, message and actionname "anti" into the params map held
 * by outer.collectApi. It then appends that whole map to the URL as query parameters and sends the
 * request through HttpManager.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

class AntiAddictionReporter extends RequestTask {

    final AntiAddictionArgs outer;

    AntiAddictionReporter(AntiAddictionArgs outer) {
        this.outer = outer;
    }

    public Void reportAntiAddiction(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // A null or empty code or message is stored as "", so both keys are written on every call.
        // They stay in the map after the call.
        outer.collectApi.params.put("code", TextUtils.isEmpty(outer.code) ? "" : outer.code);
        outer.collectApi.params.put("message", TextUtils.isEmpty(outer.message) ? "" : outer.message);
        outer.collectApi.params.put("actionname", "anti");
        CollectApi.appendParams(outer.collectApi.params, uriBuilder);
        // A trailing "&" is added to the built URL before it goes to HttpDNSConfig.queryCacheGet.
        String webAntiUrl = uriBuilder.build().toString() + "&";

        HttpGet get = HttpDNSConfig.queryCacheGet(webAntiUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(outer.collectApi.context, get);
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportAntiAddiction(url);
    }

}
