/*
 * Fetches the config JSON from one host for FallbackRequest: the URL is the host, "/app/time/conf"
 * and a query encoded from a new model given the common fields of the task's model and the action
 * "config".
 */
package com.obratix.android.dc.service;

import com.obratix.android.dc.domain.model.DataUpModel;
import com.obratix.android.dc.net.FallbackRequest;
import com.obratix.android.dc.net.HttpClientManager;
import com.obratix.android.dc.utils.ModelEncoder;

import java.io.IOException;

import org.apache.http.HttpException;

class ConfigRequest extends FallbackRequest {
    final ConfigFetchTask task;

    ConfigRequest(ConfigFetchTask task) {
        this.task = task;
    }

    public String fetchConfig(String domain) throws HttpException, IOException {
        StringBuilder urlBuilder = new StringBuilder();
        DataUpModel model = new DataUpModel();
        ModelEncoder.getInstance().fillCommon(model, task.model);
        model.setAction_name("config");
        String queryString = ModelEncoder.getInstance().encode(model);
        urlBuilder.append(domain)
                .append("/app/time/conf")
                .append("?").append(queryString);

        // Uses the shared manager client with 5-second timeouts, not this object's 3-second probe
        // client.
        return HttpClientManager.getInstance().fetchString(urlBuilder.toString());
    }


    @Override
    public Object doRequest(String urlString) throws HttpException, IOException {
        return fetchConfig(urlString);
    }
}
