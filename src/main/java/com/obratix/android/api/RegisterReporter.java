/*
 * Sends a registration result as a GET. res, code, message and actionname "reg" are written into
 * outer.collectApi.params. The map is then appended to the URL with a trailing "&" and sent
 * through HttpManager. execute only forwards the URL.
 */
package com.obratix.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import org.apache.http.client.methods.HttpGet;

class RegisterReporter extends RequestTask {

    final RegisterArgs outer;

    RegisterReporter(RegisterArgs outer) {
        this.outer = outer;
    }

    public Void reportRegister(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // res and code are turned into text with + "", so a null becomes "null". message falls
        // back to "" when null or empty.
        outer.collectApi.params.put("res", outer.res + "");
        outer.collectApi.params.put("code", outer.code + "");
        outer.collectApi.params.put("message", TextUtils.isEmpty(outer.message) ? "" : outer.message);
        outer.collectApi.params.put("actionname", "reg");
        CollectApi.appendParams(outer.collectApi.params, uriBuilder);
        String webRegisterUrl = uriBuilder.build().toString() + "&";

        HttpGet get = HttpDNSConfig.queryCacheGet(webRegisterUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(outer.collectApi.context, get);
        // The response string is dropped, and the method returns null.
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportRegister(url);
    }

}
