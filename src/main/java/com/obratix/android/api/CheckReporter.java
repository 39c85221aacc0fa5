/*
 * Reports a check result as a GET request. reportCheck copies res, localCheck, serverCheck, method
 * and content from outer into outer.collectApi.params and tags the map with actionname "check". It
 * then appends the map to the URL, adds a trailing "&" and sends the request. execute only
 * forwards the URL.
 */
package com.obratix.android.api;

import android.net.Uri;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

class CheckReporter extends RequestTask {

    final CheckArgs outer;

    CheckReporter(CheckArgs outer) {
        this.outer = outer;
    }

    public Void reportCheck(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // Each value is turned into text by concatenating it with "". A null field therefore
        // becomes the text "null" instead of failing; for example, a null content is sent as
        // content=null.
        outer.collectApi.params.put("res", outer.res + "");
        outer.collectApi.params.put("local_check", outer.localCheck + "");
        outer.collectApi.params.put("server_check", outer.serverCheck + "");
        outer.collectApi.params.put("method", outer.method + "");
        outer.collectApi.params.put("content", outer.content + "");
        outer.collectApi.params.put("actionname", "check");
        CollectApi.appendParams(outer.collectApi.params, uriBuilder);
        String webCheckUrl = uriBuilder.build().toString() + "&";

        HttpGet get = HttpDNSConfig.queryCacheGet(webCheckUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(outer.collectApi.context, get);
        // The response string from executeForString is dropped, and the method always returns
        // null.
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportCheck(url);
    }

}
