/*
 * Runs captcha requests for the SDK's screens on a fresh background thread and posts each outcome
 * to the main thread through a Handler. init must run first, because requestCaptcha's worker reads
 * the application context that init stores; every caller of the singleton shares that one context.
 */
package com.obratix.android.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obratix.android.DynamicLoader;
import com.obratix.android.api.ObraTixApi;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.CaptchaInfo;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Runs the SDK's screen-side server tasks off the UI thread and calls back on the UI thread.
 */
public class WindowHelper {

    private static final WindowHelper instance = new WindowHelper();

    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private WindowHelper() {
    }

    public static WindowHelper getInstance() {
        return instance;
    }

    public WindowHelper init(Activity activity) {
        // The application context outlives any screen, so the singleton holds no Activity.
        context = activity.getApplicationContext();
        return this;
    }

    /**
     * Starts a captcha for scene (2: payment). onSuccess gets "captchResult" (a CaptchaInfo);
     * onFailed gets "e_code" and "message".
     */
    public void requestCaptcha(final int scene, final SimpleTaskCallBackListener callback) {
        // Each request gets a new thread, and nothing limits how many run at once.
        new Thread() {
            @Override
            public void run() {
                // The worker fills this bundle and the posted Runnable reads it only after the
                // post, so the two threads never use it at the same time.
                final Bundle bundle = new Bundle();
                boolean ok = false;
                try {
                    CaptchaInfo info = DynamicLoader.authApi.startCaptcha(context, scene);
                    bundle.putParcelable("captchResult", info);
                    ok = true;
                } catch (ObraTixExceptionCode e) {
                    bundle.putInt("e_code", e.mCode);
                    bundle.putString("message", e.getErrorMessage());
                } catch (HttpException | IOException e) {
                    // Transport failures become CODE_NETWORK; String.valueOf turns a null message
                    // into the text null rather than storing null.
                    bundle.putInt("e_code", ObraTixApi.CODE_NETWORK);
                    bundle.putString("message", String.valueOf(e.getMessage()));
                }
                final boolean success = ok;
                // The Handler on the main looper makes both callbacks run on the UI thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(bundle);
                        } else {
                            callback.onFailed(bundle);
                        }
                    }
                });
            }
        }.start();
    }
}
