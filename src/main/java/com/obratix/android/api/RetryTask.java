package com.obratix.android.api;

import android.app.Activity;

import com.obratix.android.DynamicLoader;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Retries the SDK's init config (ApiManager.init) on a background thread, one retry interval apart,
 * after it failed on the network, until the server answers.
 */
public class RetryTask extends Thread {

    private Activity activity;
    /**
     * Set to false from outside to stop the loop. It is checked before and after each sleep. An
     * interrupt during the sleep also stops it.
     */
    public volatile boolean running = true;

    public RetryTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(ApiConfig.getInstance().getRetryInterval());
            } catch (InterruptedException e) {
                LogUtils.printExceptionStackTrace(e);
                return;
            }
            if (!running) return;
            try {
                // The same config key ActivityLauncher.initSdk asks for.
                DynamicLoader.apiManager.init(activity, "initConfig");
                running = false;
            } catch (ObraTixExceptionCode e) {
                // The server answered with an error; another try would get the same answer.
                LogUtils.printExceptionStackTrace(e);
                running = false;
            } catch (HttpException | IOException e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
    }
}
