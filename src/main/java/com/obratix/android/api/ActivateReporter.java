/*
 * Writes the activate fields into the shared collectApi params map, appends the map to the given
 * base URL as query parameters and sends one GET. execute just delegates and so returns null.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

/**
 * Sends one "activate" report. Only actionname and code are set here.
 */
class ActivateReporter extends RequestTask {

    final ActivateArgs outer;

    ActivateReporter(ActivateArgs outer) {
        this.outer = outer;
    }

    public Void reportActivate(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // The puts go into outer.collectApi.params itself, replacing any earlier actionname or
        // code held there.
        outer.collectApi.params.put("actionname", "activate");
        // A null or empty code is sent as "", not as "null".
        outer.collectApi.params.put("code", TextUtils.isEmpty(outer.code) ? "" : outer.code);
        CollectApi.appendParams(outer.collectApi.params, uriBuilder);
        // A "&" is added after building, so "p?code=1" becomes "p?code=1&".
        String webActivateUrl = uriBuilder.build().toString() + "&";

        HttpGet get = HttpDNSConfig.queryCacheGet(webActivateUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The response string is discarded.
        HttpManager.executeForString(outer.collectApi.context, get);
        return null;
    }
    @Override
    public Object execute(String url) {
        return reportActivate(url);
    }

}
