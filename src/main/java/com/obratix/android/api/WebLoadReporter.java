/*
 * Copies the web page fields and code into the shared collectApi params map and tags it with
 * actionname webload. It then appends the map to the given base URL and sends one GET built by
 * HttpDNSConfig.queryCacheGet. execute passes its URL to reportWebLoad and so always yields null.
 */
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

    final WebLoadArgs outer;

    WebLoadReporter(WebLoadArgs outer) {
        this.outer = outer;
    }

    public Void reportWebLoad(String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // The text fields fall back to "" when null or empty. code instead goes through + "".
        outer.collectApi.params.put("web_type", TextUtils.isEmpty(outer.webType) ? "" : outer.webType);
        outer.collectApi.params.put("web_url", TextUtils.isEmpty(outer.webUrl) ? "" : outer.webUrl);
        // A null code becomes the text "null" rather than an empty value.
        outer.collectApi.params.put("code", outer.code + "");
        outer.collectApi.params.put("message", TextUtils.isEmpty(outer.message) ? "" : outer.message);
        // These puts overwrite any values the shared map already held under the same keys.
        outer.collectApi.params.put("actionname", "webload");
        CollectApi.appendParams(outer.collectApi.params, uriBuilder);
        // The URL always ends in "&".
        String webLoadUrl = uriBuilder.build().toString() + "&";

        HttpGet get = HttpDNSConfig.queryCacheGet(webLoadUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The response is not used.
        HttpManager.executeForString(outer.collectApi.context, get);
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportWebLoad(url);
    }

}
