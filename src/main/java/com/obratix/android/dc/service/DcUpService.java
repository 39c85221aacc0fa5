/*
 * Android service that drives periodic reporting of a shared static data model, sharing its state
 * with the binder and tasks through package-private fields. ServiceBinder.transData stores the
 * model and, when idle, marks the service busy and queues a ConfigFetchTask. That task applies the
 * fetched settings and calls startTimer, whose ReportTimerTask sends heartbeats each interval
 * while the service is bound and recording is enabled. stopReporting and onDestroy cancel the
 * timer.
 */
package com.obratix.android.dc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.obratix.android.dc.domain.db.DataUpDbHelper;
import com.obratix.android.dc.domain.model.DataUpModel;
import com.obratix.android.dc.net.TaskExecutor;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.dc.utils.ModelEncoder;

import java.util.Timer;
import java.util.TimerTask;

public class DcUpService extends Service {
    private ServiceBinder binder = new ServiceBinder(this);
    static DataUpModel dataModel;
    TimerTask timerTask;
    Timer timer;
    /**
     * Default 120000 ms; ConfigFetchTask may replace it but not with less than 60000.
     */
    int reportIntervalMillis = 2 * 60 * 1000;
    boolean bound = false;
    /**
     * True until transData queues a fetch and again after stopReporting; volatile because
     * ConfigFetchTask reads it on a pool thread.
     */
    volatile boolean idle = true;
    boolean recordEnabled = true;
    private boolean started = false;
    private DataUpDbHelper dataDb = null;

    private static String cachedConfigUrl = "";

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e("onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e("onDestroy");
        if (timer != null) {
            timer.cancel();
        }

        this.bound = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e("onBind");
        bound = true;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.e("onUnbind");
        bound = false;
        return super.onUnbind(intent);
    }

    final void submitReport(DataUpModel model) {
        TaskExecutor.getInstance().execute(new ConfigFetchTask(this, model));
    }

    /**
     * Cancelling the old timer first keeps a single timer; the first report fires one interval
     * after the start, then every interval.
     */
    final synchronized void startTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new ReportTimerTask(this);
        timer.schedule(timerTask, reportIntervalMillis, reportIntervalMillis);
    }

    public static String getConfigUrl() {
        // Built once from dataModel at the first call and cached in a static, so later model
        // changes do not alter it; it holds only path and query, to which the caller prepends a
        // host.
        if (TextUtils.isEmpty(cachedConfigUrl)) {
            StringBuilder urlBuilder = new StringBuilder();
            DataUpModel model = new DataUpModel();
            ModelEncoder.getInstance().fillCommon(model, dataModel);
            model.setAction_name("config");
            String queryString = ModelEncoder.getInstance().encode(model);
            urlBuilder.append("/app/time/conf")
                .append("?").append(queryString);
            cachedConfigUrl = urlBuilder.toString();
        }

        return cachedConfigUrl;
    }
}
