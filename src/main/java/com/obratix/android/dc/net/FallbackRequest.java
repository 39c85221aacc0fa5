/*
 * Sends one logical request through an ordered list of host base URLs, trying them in turn until
 * one answers. request delegates to requestFrom, which calls the subclass's doRequest on the host
 * at an index. On an HTTP or I/O failure it probes the later hosts with HEAD requests in
 * findReachableIndex and recurses from the first that answers 200. A success past index 0 rotates
 * HttpClientManager's shared host list so that host comes first next time.
 */
package com.obratix.android.dc.net;

import com.obratix.android.dc.service.DcUpService;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class FallbackRequest {

    /**
     * Timeout in milliseconds of this object's own client, which in this class only the HEAD
     * probes use.
     */
    private final int timeoutMillis = 3000;
    private LinkedList urlList;
    private String previousUrl = "";
    private String currentUrl = "";
    private int currentIndex = 0;

    private HttpClient httpClient;
    private final int schemeLength = "http://".length();

    public FallbackRequest() {
        httpClient = HttpClientManager.getInstance().newHttpClient(timeoutMillis);
    }

    /**
     * 执行接口同步请求并且填充数据
     * @param index 接口地址下标
     * @param urlList 接口host列表
     * @param serviceMethod 接口key
     * @return 调用service的结果
     */
    public Object request(int index, LinkedList urlList, String serviceMethod) throws RequestException {
        try {
            // type is only passed along unchanged by the recursion.
            return requestFrom(index, urlList, serviceMethod, 0);
        } finally {
            // Each request object has its own client; its connections go with it.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * 执行从指定接口地址下标为到接口host列表末尾的同步请求并且填充数据
     * @param index 接口地址下标
     * @param urlList 接口host列表
     * @param serviceMethod 接口key
     * @param type 递归重试时原样传递
     * @return 调用service的结果
     */
    public Object requestFrom(int index, LinkedList urlList, String serviceMethod, int type) throws RequestException {
        // Only the first call stores the caller's list and switches to a private copy; recursive
        // calls see the field set and keep the copy they were given.
        if (this.urlList == null && urlList != null) {
            this.urlList = urlList;
            urlList = new LinkedList(urlList);
        }

        updateCurrentUrl(index);

        if (index < urlList.size()) {
            try {
                String requestUrl = (String) urlList.get(index);
                Object result = doRequest(requestUrl);

                // [0, index], 重新排列定位
                if (index > 0 && this.urlList != null) {
                    // Example: hosts [A, B, C] succeeding at index 2 call rotateHosts(2), giving
                    // [C, A, B].
                    HttpClientManager.getInstance().rotateHosts(index);
                }

                return result;
            } catch (HttpException e) {
                // findReachableIndex returns the list size when no later host answers, which falls
                // through to the RequestException below.
                index++;
                if (index < urlList.size()) {
                    index = findReachableIndex(urlList, index);
                    if (index < urlList.size()) {
                        return requestFrom(index, urlList, serviceMethod, type);
                    }
                }
                LogUtils.printExceptionStackTrace(e);
                throw new RequestException("请检查网络");
            } catch (IOException e) {
                index++;
                if (index < urlList.size()) {
                    index = findReachableIndex(urlList, index);
                    if (index < urlList.size()) {
                        return requestFrom(index, urlList, serviceMethod, type);
                    }
                }
                LogUtils.printExceptionStackTrace(e);
                throw new RequestException("请检查网络");
            } catch (RequestException e) {
                // A RequestException from doRequest ends the request without trying other hosts.
                LogUtils.printExceptionStackTrace(e);
                throw e;
            }
        }
        return null;
    }

    public void updateCurrentUrl(int index) {
        if (index > 0 && this.urlList != null) {
            previousUrl = urlList.get(index - 1).toString().substring(schemeLength);
            currentUrl = urlList.get(index).toString().substring(schemeLength);
            currentIndex = index;
        } else if (index == 0 && this.urlList != null) {
            currentUrl = urlList.get(index).toString().substring(schemeLength);
            currentIndex = index;
        }
    }

    /* retry to get the first reachable index */
    public int findReachableIndex(LinkedList urlList, int start) {
        // Any exception during a probe counts as unreachable; the scan is bounded by the size of
        // HttpClientManager's current hostList, not of the list passed in.
        boolean reachable = false;
        int last = HttpClientManager.getInstance().hostList.size();

        int i;
        for (i = start; i < last && !reachable; i++) {
            String configUrl = urlList.get(i) + DcUpService.getConfigUrl();
            HttpUriRequest httpUriRequest = new HttpHead(configUrl);
            try {
                HttpResponse httpResponse = httpClient.execute(httpUriRequest);
                int responseCode = httpResponse.getStatusLine().getStatusCode();
                if (responseCode == HttpStatus.SC_OK) {
                    reachable = true;
                }
            } catch (Exception e) {}
        }

        // 回退一步
        if (reachable) {
            // The loop's i++ runs once more after the successful probe. Example: start 1 over
            // three hosts with host 2 answering ends with i at 3, so 2 is returned; with no answer
            // 3 is returned.
            i--;
        }

        return i;
    }

    /**
     * 执行接口请求并填充返回的数据,
     * 如需自己封装数据, 重载本方法
     */
    public abstract Object doRequest(String urlString) throws HttpException, IOException, RequestException;
}
