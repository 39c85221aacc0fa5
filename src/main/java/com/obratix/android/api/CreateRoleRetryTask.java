/*
 * A thread that keeps retrying the createRole call until success is recorded in preferences. On
 * each pass it sleeps for ApiConfig's retry interval, checks the stored key and calls
 * DynamicLoader.authApi.createRole. On success it stores the key. After every attempt it reports
 * the result through CollectApi with code "0" for success or "1" for failure.
 */
package com.obratix.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.obratix.android.DynamicLoader;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.PrefsUtils;

import java.io.IOException;

import org.apache.http.HttpException;

public class CreateRoleRetryTask extends Thread {

    private Context context;
    private String serverInfo;
    private String roleInfo;
    private String uid;
    /**
     * Set to false from outside to stop the loop. It is checked before and after each sleep. An
     * interrupt during the sleep also stops it.
     */
    public volatile boolean running = true;

    /**
     * A non-empty value under this preference key means role creation has succeeded; the loop ends
     * when it sees one.
     */
    final String createRoleKey = "collectApi_create_role";

    public CreateRoleRetryTask(Context context,
                               String serverInfo,
                               String roleInfo,
                               String uid) {
        this.context = context;
        this.serverInfo = serverInfo;
        this.roleInfo = roleInfo;
        this.uid = uid;
    }

    // 周期性重试创角上报，直到本地已记录上报成功
    @Override
    public void run() {
        while (true) {
            if (!running) return;
            try {
                // The sleep comes before the first attempt, so the first request is sent only
                // after one full interval.
                Thread.sleep(ApiConfig.getInstance().getRetryInterval());
            } catch (InterruptedException e) {
                LogUtils.printExceptionStackTrace(e);
                return;
            }
            // A stored key ends the loop before another request is made, whether this thread wrote
            // it or something else did.
            if (!TextUtils.isEmpty(PrefsUtils.get(context, createRoleKey))) {
                running = false;
            }
            if (!running) return;
            String resultCode = "1";
            try {
                DynamicLoader.authApi
                        .createRole(context, serverInfo, roleInfo);
                // The key is written only when createRole returns without an exception. The next
                // pass then sees it and exits.
                PrefsUtils.put(context, createRoleKey, "create_role");
                resultCode = "0";
            } catch (ObraTixExceptionCode e) {
                LogUtils.printExceptionStackTrace(e);
            } catch (HttpException | IOException e) {
                LogUtils.printExceptionStackTrace(e);
            }
            // Runs after every attempt, success or failure. uid + "" turns a null uid into the
            // text "null".
            new CollectApi(context, uid + "").reportCreateRole(serverInfo, roleInfo, resultCode);
        }
    }
}
