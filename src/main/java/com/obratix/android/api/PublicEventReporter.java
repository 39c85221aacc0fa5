/*
 * Sends a generic event as a GET. Its actionname comes from outer.actionName, and every entry of
 * outer.extras is copied into outer.collectApi.params as text. The map is then appended to the URL
 * with a trailing "&" and sent through HttpManager.
 */
package com.obratix.android.api;

import android.net.Uri;

import com.obratix.android.api.asynchttp.HttpDNSConfig;
import com.obratix.android.api.asynchttp.HttpManager;

import java.util.Map;

import org.apache.http.client.methods.HttpGet;

class PublicEventReporter extends RequestTask {

    final PublicEventArgs outer;

    PublicEventReporter(PublicEventArgs outer) {
        this.outer = outer;
    }

    public Void reportPublicEvent(String url) {

        Uri.Builder uriBuilder = Uri.parse(url)
                .buildUpon();
        // actionname is written before the extras. An extras entry with the key "actionname"
        // therefore replaces it.
        outer.collectApi.params.put("actionname", outer.actionName);
        if (null != outer.extras) {
            if (!outer.extras.isEmpty()) {
                for (Map.Entry<String, Object> entry : outer.extras.entrySet()) {
                    // Keys and values are turned into text with + "". A null value is sent as
                    // "null", and a null key is stored as "null".
                    outer.collectApi.params.put(entry.getKey() + "", entry.getValue() + "");
                }
            }
        }
        CollectApi.appendParams(outer.collectApi.params, uriBuilder);
        String webPublicUrl = uriBuilder.build().toString() + "&";

        HttpGet get = HttpDNSConfig.queryCacheGet(webPublicUrl);
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        HttpManager.executeForString(outer.collectApi.context, get);
        // The response is dropped, and the method returns null.
        return null;
    }

    @Override
    public Object execute(String url) {
        return reportPublicEvent(url);
    }

}
