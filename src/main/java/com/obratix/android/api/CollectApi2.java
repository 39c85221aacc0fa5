/*
 * Holds the application context in a static field and, on each activate call, starts a thread that
 * tries the activation request up to three times. The first call also starts a thread that resends
 * cached report parameter maps every ten minutes. A non-empty preference under
 * "collectApi_activate" records success: it ends the attempts early and stops ActivateRetryTask
 * from being started. Both threads read the context that the private constructor stored on the
 * first call.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.DynamicLoader;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.PrefsUtils;
import com.obratix.android.utils.JsonUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpException;

public class CollectApi2 {

    /**
     * Set only by the constructor, which runs once when instance is first created; both background
     * threads read it.
     */
    private static Context appContext;
    private static CollectApi2 instance;

    /**
     * A single static thread, started from activate when instance is first created. It loops
     * forever.
     */
    private static Thread cacheFlushThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // 10分钟运行一次
            while (true) {
                try {
                    // 10 * 60 * 1000 = 600000 ms. An interrupt is only logged and the loop goes
                    // on, so an interrupt does not stop this thread.
                    Thread.sleep(10 * 60 * 1000);
                } catch (InterruptedException e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                String cacheJson = PrefsUtils.get(appContext,
                        "collectApi_params_cache");
                LinkedList<Map<String, String>> cacheList = JsonUtils.fromJson(cacheJson);
                // When nothing is cached, or the JSON yields null, the thread goes back to sleep.
                if (null == cacheList || cacheList.size() < 1) {
                    continue;
                }
                // The stored list is replaced with an empty one before the entries are resent, so
                // each batch read here is sent once by this loop.
                PrefsUtils.put(appContext,
                        "collectApi_params_cache",
                        JsonUtils.toJson(new LinkedList()));
                for (int i = 0; i < cacheList.size(); i++) {
                    Map<String, String> params = cacheList.get(i);
                    new CollectApi(appContext).reportLoad(appContext, params);
                }
            }
        }
    });

    // 首次调用时启动缓存补报线程，并在后台最多尝试三次激活上报
    public static void activate(Context context) {
        // Only the first call creates the instance and starts the flush thread. A context passed
        // on a later call is not stored.
        if (null == instance) {
            instance = new CollectApi2(context);
            cacheFlushThread.start();
        }
        new Thread() {
            @Override
            public void run() {
                // Each call keeps its own flag, so its first attempt runs without delay.
                boolean activationRetry = false;
                // There are at most three attempts, and the loop ends early once the activation
                // key is non-empty. The first pass does not sleep; the second and third each wait
                // 5000 ms.
                for (int i = 0; i < 3; i++) {
                    if (!TextUtils
                            .isEmpty(PrefsUtils.get(appContext, "collectApi_activate")))
                        return;
                    if (activationRetry) {
                        try {
                            Thread.sleep(5 * 1000);
                        } catch (Throwable e) {
                            LogUtils.printThrowableStackTrace(e);
                        }
                    }
                    // "1" means failure. It becomes "0" only after activate returns and the key
                    // has been stored. The code is reported after every attempt, whether it
                    // succeeded or failed.
                    String code = "1";
                    try {
                        DynamicLoader.authApi
                                .activate(appContext);
                        PrefsUtils.put(appContext,
                                "collectApi_activate", "activate");
                        code = "0";
                    } catch (ObraTixExceptionCode e) {
                        LogUtils.printExceptionStackTrace(e);
                    } catch (HttpException | IOException e) {
                        LogUtils.printExceptionStackTrace(e);
                    }
                    new CollectApi(appContext).reportActivate(code);
                    activationRetry = true;
                }
                // If all three attempts fail and the key is still empty, retrying is handed to
                // ActivateRetryTask.
                if (TextUtils.isEmpty(PrefsUtils.get(appContext, "collectApi_activate")) && null != appContext) {
                    ActivateRetryTask task = new ActivateRetryTask(appContext);
                    task.start();
                }
            }
        }.start();
    }

    private CollectApi2(Context context) {
        appContext = context.getApplicationContext();
    }
}
