/*
 * Fetches the reporting config in the background, applies it to the service, then starts the
 * report timer unless reporting was stopped meanwhile.
 */
package com.obratix.android.dc.service;

import com.obratix.android.dc.domain.model.DataUpModel;
import com.obratix.android.dc.net.FallbackRequest;
import com.obratix.android.dc.net.HttpClientManager;
import com.obratix.android.utils.LogUtils;

import org.json.JSONObject;

class ConfigFetchTask implements Runnable {
    final DcUpService service;
    final DataUpModel model;

    ConfigFetchTask(DcUpService service, DataUpModel model) {
        this.service = service;
        this.model = model;
    }

    @Override
    public void run() {
        FallbackRequest configRequest = new ConfigRequest(this);
        try {
            // Tries the hosts from index 0; ConfigRequest returns the body as a String.
            String jsonStr = (String) configRequest.request(0, HttpClientManager.getInstance().hostList, "dataCollect");
            LogUtils.e(jsonStr);
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.optString("code", "-1");
            if ("0".equals(code)) {
                // optBoolean yields false when recEnable is missing.
                service.recordEnabled = jsonObject.optBoolean("recEnable");
                // recRate is in seconds, defaulting to 120; values below 60 are raised, e.g. 30
                // gives 30000, then 60000 ms.
                service.reportIntervalMillis = jsonObject.optInt("recRate", 120) * 1000; // s
                if (service.reportIntervalMillis < 60000) {
                    service.reportIntervalMillis = 60000;
                }
            }
        } catch (Exception e) {
            // Any failure keeps the previous settings; the timer still starts below.
            e.printStackTrace();
        } finally {
            // A stop during the fetch leaves the service idle, with no timer.
            if (!service.idle) {
                service.startTimer();
            }
        }
    }
}
