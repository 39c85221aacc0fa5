/*
 * Binder through which a client starts and stops reporting and supplies the model, by writing the
 * service's shared fields.
 */
package com.obratix.android.dc.service;

import android.os.Binder;

import com.obratix.android.dc.domain.model.DataUpModel;
import com.obratix.android.utils.LogUtils;

public class ServiceBinder extends Binder {
    final DcUpService service;

    public ServiceBinder(DcUpService service) {
        this.service = service;
    }

    public void stopReporting() {
        // Set first so a config fetch still in flight does not start the timer when it finishes.
        service.idle = true;
        if (service.timer != null && service.timerTask != null) {
            service.timerTask.cancel();
            service.timerTask = null;
            service.timer.cancel();
        }
    }

    public void transData(DataUpModel model) {
        try {
            // The model is replaced even when not idle, and a running timer reads the new one on
            // its next tick.
            DcUpService.dataModel = model;
            if (service.idle && DcUpService.dataModel != null) {
                DcUpService.dataModel.newReport_time();
                DcUpService.dataModel.newRequest_uuid();
                DcUpService.dataModel.setInterval_time(service.reportIntervalMillis / 1000);
                service.idle = false;
                service.submitReport(DcUpService.dataModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.e("transData");
    }

    public DataUpModel getData() {
        return DcUpService.dataModel;
    }

    public void start() {
        LogUtils.e("start");
        service.bound = true;
    }

    public void stop() {
        LogUtils.e("stop");
        // Only the flag changes; the timer keeps running and its ticks do nothing while unbound.
        service.bound = false;
    }
}
