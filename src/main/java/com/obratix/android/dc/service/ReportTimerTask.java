/*
 * Timer task that, on each tick, stamps the shared model and sends a heartbeat through the host
 * fallback.
 */
package com.obratix.android.dc.service;

import com.obratix.android.dc.net.FallbackRequest;
import com.obratix.android.dc.net.HttpClientManager;

import java.util.TimerTask;

class ReportTimerTask extends TimerTask {
    final DcUpService service;

    ReportTimerTask(DcUpService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Ticks while unbound, disabled or before any model is set do nothing, but the timer keeps
        // running.
        if (service.bound && service.recordEnabled && DcUpService.dataModel != null) {
            DcUpService.dataModel.newReport_time();
            DcUpService.dataModel.newRequest_uuid();
            DcUpService.dataModel.clientCountIncrease();
            DcUpService.dataModel.setInterval_time(service.reportIntervalMillis / 1000);
            FallbackRequest request = new HeartbeatRequest(this);
            try {
                request.request(0, HttpClientManager.getInstance().hostList, "dataCollect");
            } catch (Exception e) {
                // Catching here keeps an exception from escaping run, which would end the Timer's
                // thread and stop all later ticks.
                e.printStackTrace();
            }
        }
    }
}
