package com.obratix.android.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One event report: execute(url) sends it; start(url) runs it off the caller's thread. Reports run
 * one at a time, in order, because the reports of one CollectApi share its params map.
 */
abstract class RequestTask {

    private static final ExecutorService reportThread = Executors.newSingleThreadExecutor();

    public abstract Object execute(String url);

    void start(final String url) {
        reportThread.execute(new Runnable() {
            @Override
            public void run() {
                execute(url);
            }
        });
    }
}
