package com.obratix.android.api.asynchttp;

import android.content.Context;
import android.net.Uri;

import com.obratix.android.utils.JsonUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.PrefsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The one HTTP client of the api package: the server calls (POST, answer text or an exception)
 * and the event reports (executeForString, which never throws and caches a failed report's
 * parameters in the pref "collectApi_params_cache" for CollectApi2 to resend).
 */
public class HttpManager {

    private static final String PARAMS_CACHE_KEY = "collectApi_params_cache";
    private static final int TIMEOUT = 10000;
    private static final Object cacheLock = new Object();
    private static HttpClient client;

    private HttpManager() {
    }

    public static synchronized HttpClient client() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(), params);
        }
        return client;
    }

    /** POSTs params as a form; the answer text, or HttpException for a non-200 status. */
    public static String post(String url, Map<String, String> params) throws IOException, HttpException {
        HttpPost post = new HttpPost(url);
        List<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        return execute(post);
    }

    private static String execute(HttpUriRequest request) throws IOException, HttpException {
        HttpResponse response = client().execute(request);
        String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
        int status = response.getStatusLine().getStatusCode();
        if (status != HttpStatus.SC_OK) {
            throw new HttpException("HTTP " + status + " from " + request.getURI());
        }
        return body;
    }

    /**
     * Sends an event report. Never throws: a report that fails (network error or non-200 status)
     * has its query parameters appended to the cached list and null is returned.
     */
    public static String executeForString(Context context, HttpGet get) {
        try {
            return execute(get);
        } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, false);
            try {
                cacheParams(context, get);
            } catch (Throwable t) {
                LogUtils.printThrowableStackTrace(t);
            }
            return null;
        }
    }

    private static void cacheParams(Context context, HttpGet get) {
        Uri uri = Uri.parse(get.getURI().toString());
        Map<String, String> params = new LinkedHashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            if (name.isEmpty()) continue;
            params.put(name, uri.getQueryParameter(name));
        }
        synchronized (cacheLock) {
            LinkedList<Map<String, String>> list = JsonUtils.fromJson(PrefsUtils.get(context, PARAMS_CACHE_KEY));
            list.add(params);
            PrefsUtils.put(context, PARAMS_CACHE_KEY, JsonUtils.toJson(list));
        }
    }
}
