/*
 * Sends an error log entry as a GET. reportErrorLog writes errorLog under "error_log", together
 * with actionname "error_log", into outer.collectApi.params. It then appends the map to the URL
 * with a trailing "&" and sends it. execute only forwards the URL.
 */
package com.obratix.android.api;

import android.net.Uri;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

class ErrorLogReporter extends RequestTask {

    final ErrorLogArgs outer;

    ErrorLogReporter(ErrorLogArgs outer) {
        this.outer = outer;
    }

    public Void reportErrorLog(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // errorLog is put as it is, with no replacement for a null or empty value.
        outer.collectApi.params.put("error_log", outer.errorLog);
        outer.collectApi.params.put("actionname", "error_log");
        CollectApi.appendParams(outer.collectApi.params, uriBuilder);
        String webErrorUrl = uriBuilder.build().toString() + "&";

        HttpGet get = HttpDNSConfig.queryCacheGet(webErrorUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(outer.collectApi.context, get);
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportErrorLog(url);
    }

}
