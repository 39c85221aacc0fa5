/*
 * Sends one heartbeat, carrying the shared model as query, to a host for FallbackRequest.
 */
package com.obratix.android.dc.service;

import com.obratix.android.dc.net.FallbackRequest;
import com.obratix.android.dc.net.HttpClientManager;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.dc.utils.ModelEncoder;

import java.io.IOException;

import org.apache.http.HttpException;

class HeartbeatRequest extends FallbackRequest {
    final ReportTimerTask timerTask;

    HeartbeatRequest(ReportTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    public Boolean sendHeartbeat(String serviceHost) throws HttpException, IOException {
        StringBuilder urlBuilder = new StringBuilder();
        String queryString = ModelEncoder.getInstance().encode(DcUpService.dataModel);
        urlBuilder.append(serviceHost)
                .append("/app/time/heartbeat")
                .append("?").append(queryString);

        LogUtils.e(urlBuilder.toString());
        // Returns TRUE only for a 200 with JSON code 0; a 200 with another code returns FALSE,
        // which FallbackRequest still counts as success, while a non-200 status throws and moves
        // on to the next host.
        return HttpClientManager.getInstance().isServiceOk(urlBuilder.toString());
    }

    @Override
    public Object doRequest(String urlString) throws HttpException, IOException {
        return sendHeartbeat(urlString);
    }
}
