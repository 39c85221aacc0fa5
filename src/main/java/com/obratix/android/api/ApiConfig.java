package com.obratix.android.api;

/**
 * Settings of the api package: the server's API base URL and the event collect URL, and the timing
 * values the init config sets (retry interval, pay query delay).
 */
public class ApiConfig {

    public static final String DEFAULT_API_BASE_URL = "http://sdk-api.obratix.example";
    public static final String DEFAULT_COLLECT_BASE_URL = "http://sdk-collect.obratix.example";
    /** Path of the event-report endpoint under the collect base URL. */
    public static final String COLLECT_PATH = "/log/collect";

    private static final ApiConfig instance = new ApiConfig();

    private volatile String apiBaseUrl = DEFAULT_API_BASE_URL;
    private volatile String collectBaseUrl = DEFAULT_COLLECT_BASE_URL;
    // Milliseconds before each CreateRoleRetryTask / ActivateRetryTask attempt.
    private volatile long retryInterval = 5 * 60 * 1000L;
    // Milliseconds to wait before querying a WeChat H5 / Heepay result.
    private volatile long payQueryDelay = 3000L;

    private ApiConfig() {
    }

    public static ApiConfig getInstance() {
        return instance;
    }

    /** Epoch milliseconds. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    /** The full URL of an API path, e.g. "/api/client/login". */
    public String getApiUrl(String path) {
        return apiBaseUrl + path;
    }

    public void setCollectBaseUrl(String collectBaseUrl) {
        this.collectBaseUrl = collectBaseUrl;
    }

    public String getCollectUrl() {
        return collectBaseUrl + COLLECT_PATH;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    public long getPayQueryDelay() {
        return payQueryDelay;
    }

    public void setPayQueryDelay(long payQueryDelay) {
        this.payQueryDelay = payQueryDelay;
    }
}
