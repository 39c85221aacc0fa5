/*
 * Holds the shared HTTP state for the reporting code: the ordered host list, a lazily created
 * singleton whose pooled client does the config and heartbeat GETs, and a factory for separate
 * clients. fetchString returns a response body and isServiceOk reads a JSON code from one; both
 * turn a non-200 status into HttpException, which FallbackRequest treats as a host failure.
 * rotateHosts reorders the host list after a fallback succeeded, swapping in a new list rather
 * than editing the old one.
 */
package com.obratix.android.dc.net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class HttpClientManager {
    public static String[] defaultHosts = new String[] {
            "http://line1-realtime-api.example",
            "http://line3-realtime-api.example" };
    /**
     * Volatile so a list swapped in by rotateHosts is seen by other threads.
     */
    public volatile LinkedList hostList = toHostList(defaultHosts);

    private final int connectTimeout = 5000;
    private final int socketTimeout = 5000;
    private final int defaultTimeout = 5000;
    private static volatile HttpClientManager instance = null;
    private ClientConnectionManager connManager;
    private HttpParams params;
    private DefaultHttpClient client;
    private Object lock = new Object();

    public static HttpClientManager getInstance() {
        // Double-checked locking; the volatile instance makes the fully built manager visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    public HttpClientManager() {
        init();
    }

    private void init() {
        params = createParams();
        connManager = createConnManager();
        client = createClient();
    }

    private DefaultHttpClient createClient() {
        DefaultHttpClient client = new DefaultHttpClient(connManager, params);
        // Zero retries and no retry of sent requests, so a failed call surfaces at once and
        // FallbackRequest can move to the next host.
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
        return client;
    }

    private HttpParams createParams() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        // Stale checking is off for the shared client; the clients from newHttpClient turn it on.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);

        HttpClientParams.setRedirecting(params, true);
        HttpProtocolParams.setUserAgent(params, "Mozilla/5.0 ObraTix");

        return params;
    }

    private ClientConnectionManager createConnManager() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // Only plain http on port 80 is registered, so the shared client cannot run https URLs;
        // newHttpClient also registers https.
        return new ThreadSafeClientConnManager(params, schemeRegistry);
    }

    public LinkedList toHostList(String[] hosts) {
        LinkedList list = null;

        // Returns null for a null or empty array and drops null or empty entries. Example: {"a",
        // "", null} gives [a].
        if (hosts != null && hosts.length > 0) {
            list = new LinkedList();
            for (int i = 0; i < hosts.length; i++) {
                if (hosts[i] != null && hosts[i].length() > 0) {
                    list.add(hosts[i]);
                }
            }
        }

        return  list;
    }

    private String readStream(InputStream is) throws IOException {
        String result = null;

        /* convert to string */
        byte[] buffer = new byte[1024];
        int count = -1;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads in 1024-byte chunks until end of stream; baos.toString() then decodes the bytes
        // with the platform default charset.
        while ((count = is.read(buffer)) != -1) {
            baos.write(buffer, 0, count);
        }
        is.close();
        result = baos.toString();
        baos.close();

        return result;
    }

    public boolean isServiceOk(String configUrl) throws HttpException, IOException {
        boolean result = false;

        HttpGet httpGet = new HttpGet(configUrl);
        httpGet.setHeader("Accept-Charset", "UTF-8");
        httpGet.setHeader("Connection", "Keep-Alive");
        httpGet.setHeader("Content-Encoding", "gzip");
        String jsonStr = null;
        try {
            HttpResponse httpResponse = client.execute(httpGet);

            // verify response
            int status = httpResponse.getStatusLine().getStatusCode();
            // Non-200 is raised as HttpException so FallbackRequest tries the next host.
            if (status != HttpStatus.SC_OK) {
                throw new HttpException("HTTP " + status);
            }

            // get stream
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                InputStream is = entity.getContent();
                jsonStr = readStream(is);
            }

            // get data from json string
            if (!TextUtils.isEmpty(jsonStr)) {
                // A 200 answer gives true only with a JSON code of 0; a missing code reads as -1,
                // and an empty body leaves false.
                JSONObject jsonObject = new JSONObject(jsonStr);
                int code = jsonObject.optInt("code", -1);
                result = code == 0;
            }
        } catch (HttpException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Other failures, such as malformed JSON, are printed and give false, which
            // FallbackRequest counts as a completed call.
            e.printStackTrace();
        } finally {
            // abort releases the connection back to the pool whether or not the body was read.
            httpGet.abort();
        }

        return result;
    }

    public String fetchString(String uriString) throws HttpException, IOException {
        String result = "";

        HttpGet httpGet = new HttpGet(uriString);
        httpGet.setHeader("Accept-Charset", "UTF-8");
        httpGet.setHeader("Connection", "Keep-Alive");
        httpGet.setHeader("Content-Encoding", "gzip");
        try {
            HttpResponse httpResponse = client.execute(httpGet);

            // verify response
            int status = httpResponse.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new HttpException("HTTP " + status);
            }

            // get stream
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                InputStream is = entity.getContent();
                result = readStream(is);
            }

            // 返回为空时使用默认配置 code -1
            if (TextUtils.isEmpty(result)) {
                // org.json accepts the single quotes, so ConfigFetchTask reads code "-1" and keeps
                // its current settings.
                result = "{'code':-1}";
            }
        } finally {
            httpGet.abort();
        }

        return result;
    }

    /**
     * Builds an independent client with its own connection pool (50 total, 4 per host), http and
     * https, stale checks on and zero retries; the caller owns it and must shut down its
     * connection manager, as FallbackRequest.request does.
     */
    public HttpClient newHttpClient(int timeout) {
        HttpParams params = new BasicHttpParams();
        params.setParameter(ClientPNames.HANDLE_REDIRECTS, true);
        HttpProtocolParams.setUserAgent(params, "Mozilla/5.0 ObraTix");
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setTcpNoDelay(params, true);

        ConnManagerParams.setMaxTotalConnections(params, 50);
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean();
        connPerRoute.setDefaultMaxPerRoute(4);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

        DefaultHttpClient client = new DefaultHttpClient(connectionManager, params);
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));

        return client;
    }

    /**
     * Moves the first n hosts to the end in their order. Example: [A, B, C] with n of 1 gives [B,
     * C, A]. n must not exceed the list size. removeAll drops every entry equal to a moved one, so
     * [A, B, A] with n of 1 gives [B, A]. The lock makes each rotation start from the list the
     * previous one left.
     */
    public void rotateHosts(int n) {
        synchronized (lock) {
            LinkedList olds = hostList;
            LinkedList temps = new LinkedList();

            for (int i = 0; i < n; i++) {
                temps.add(olds.get(i));
            }
            // Rotated in a copy, so a request reading the list never sees it half done.
            LinkedList rotated = new LinkedList(olds);
            rotated.removeAll(temps);
            rotated.addAll(temps);
            hostList = rotated;
        }
    }
}
