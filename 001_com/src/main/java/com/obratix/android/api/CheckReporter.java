package com.obratix.android.api;

import android.net.Uri;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

/**
 * Sends one "check" report. Every field goes through + "", so a null object is sent as the text
 * "null".
 */
class CheckReporter extends RequestTask {

    final CheckArgs args;

    CheckReporter(CheckArgs args) {
        this.args = args;
    }

    public Void reportCheck(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        args.collectApi.params.put("res", args.res + "");
        args.collectApi.params.put("local_check", args.localCheck + "");
        args.collectApi.params.put("server_check", args.serverCheck + "");
        args.collectApi.params.put("method", args.method + "");
        args.collectApi.params.put("content", args.content + "");
        args.collectApi.params.put("actionname", "check");
        CollectApi.appendParams(args.collectApi.params, uriBuilder);
        // The trailing "&" is appended here as in the other collect reports.
        String webCheckUrl = uriBuilder.build().toString() + "&";

        HttpGet get = HttpDNSConfig.queryCacheGet(webCheckUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The request result is dropped, and execute always yields null.
        HttpManager.executeForString(args.collectApi.context, get);
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportCheck(url);
    }

}
