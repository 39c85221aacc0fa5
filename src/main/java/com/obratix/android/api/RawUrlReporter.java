/*
 * Sends a GET built from the base URL plus only the entries of outer.params. No actionname or
 * other field is added, and no trailing "&" is appended. The request uses outer.context directly
 * rather than a collectApi.
 */
package com.obratix.android.api;

import android.net.Uri;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

class RawUrlReporter extends RequestTask {

    final RawUrlArgs outer;

    RawUrlReporter(RawUrlArgs outer) {
        this.outer = outer;
    }

    public Void reportRaw(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        CollectApi.appendParams(outer.params, uriBuilder);
        String rawUrl = uriBuilder.build().toString();
        // The URL still goes through HttpDNSConfig.queryCacheGet, as in most of the reporters
        // here.
        HttpGet get = HttpDNSConfig.queryCacheGet(rawUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(outer.context, get);
        // The response is dropped, and the method returns null.
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportRaw(url);
    }

}
