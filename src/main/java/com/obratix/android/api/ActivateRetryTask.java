package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.DynamicLoader;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.PrefsUtils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Takes over activation after CollectApi2's three tries failed: retries it on a background thread,
 * one retry interval apart, until "collectApi_activate" is stored, and reports each attempt.
 */
public class ActivateRetryTask extends Thread {

    private Context context;
    /**
     * Set to false from outside to stop the loop. It is checked before and after each sleep. An
     * interrupt during the sleep also stops it.
     */
    public volatile boolean running = true;

    final String activateKey = "collectApi_activate";

    public ActivateRetryTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        while (true) {
            if (!running) return;
            try {
                Thread.sleep(ApiConfig.getInstance().getRetryInterval());
            } catch (InterruptedException e) {
                LogUtils.printExceptionStackTrace(e);
                return;
            }
            if (!TextUtils.isEmpty(PrefsUtils.get(context, activateKey))) {
                running = false;
            }
            if (!running) return;
            String code = "1";
            try {
                DynamicLoader.authApi.activate(context);
                PrefsUtils.put(context, activateKey, "activate");
                code = "0";
            } catch (ObraTixExceptionCode e) {
                LogUtils.printExceptionStackTrace(e);
            } catch (HttpException | IOException e) {
                LogUtils.printExceptionStackTrace(e);
            }
            new CollectApi(context).reportActivate(code);
        }
    }
}
