package com.obratix.android.api.asynchttp;

import org.apache.http.client.methods.HttpGet;

/**
 * Builds the GET requests of the event reports from their ready query URLs.
 */
public class HttpDNSConfig {

    private HttpDNSConfig() {
    }

    /** A GET for url; the trailing "&" the reporters leave on their query is dropped. */
    public static HttpGet queryCacheGet(String url) {
        String u = url;
        while (u.endsWith("&")) {
            u = u.substring(0, u.length() - 1);
        }
        return new HttpGet(u);
    }
}
