/*
 * Runs background tasks on one lazily created shared thread pool, falling back to a new thread
 * when the pool is absent or shut down.
 */
package com.obratix.android.dc.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static final Object lock = new Object();
    private static TaskExecutor instance = null;
    private static ExecutorService executor = null;

    // thread pool
    public static TaskExecutor getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new TaskExecutor();
                    // 5 core threads, up to 100, extra ones retire after 120 idle seconds; the
                    // SynchronousQueue holds nothing, so when all 100 are busy DiscardPolicy drops
                    // the task silently.
                    executor = new ThreadPoolExecutor(5, 100, 120, TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(), new TaskThreadFactory(),
                            new ThreadPoolExecutor.DiscardPolicy());
                }
            }
        }
        return instance;
    }

    public void execute(Runnable r) {
        if (null != executor && !executor.isShutdown()) {
            executor.execute(r);
        } else {
            new Thread(r).start();
        }
    }
}
