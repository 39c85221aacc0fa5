/*
 * Shows a captcha page in a WebView and returns the page's answer to the activity that started it.
 * goWebActivity starts it for a result under REQUEST_CODE, and onCreate loads captchaInfo.url and
 * exposes a bridge named "android". The page's onCaptchaResult call is posted to the main thread,
 * where deliver turns the text into a CaptchModel, sets the result and finishes.
 */
package com.obratix.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaInfo;
import com.obratix.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the captcha page the server named and hands the solved values back to the caller:
 * result 3002 with "capthc_model" (a CaptchModel, null when the page's answer cannot be read)
 * and "type_json" (the page's answer as given). The page answers by calling
 * {@code android.onCaptchaResult(jsonText)}. Back leaves with RESULT_CANCELED.
 */
public class CaptchaWebActivity extends BaseActivity {

    public static final int REQUEST_CODE = 5555;
    public static final int RESULT_CAPTCHA = 3002;

    private CaptchaInfo captchaInfo;
    private WebView webView;

    public static void goWebActivity(Activity activity, CaptchaInfo captchaInfo, boolean flag, int type) {
        Intent intent = new Intent(activity, CaptchaWebActivity.class);
        intent.putExtra("captchaInfo", captchaInfo);
        intent.putExtra("flag", flag);
        intent.putExtra("type", type);
        // PaymentActivity matches REQUEST_CODE in onActivityResult. The "flag" and "type" extras
        // are put here, but onCreate reads only "captchaInfo".
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        captchaInfo = getIntent().getParcelableExtra("captchaInfo");
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onCaptchaResult(final String json) {
                // Bridge methods are called on a WebView thread, not the main one, so delivery is
                // posted.
                runOnUiThread(new Runnable() {
                    public void run() {
                        deliver(json);
                    }
                });
            }
        }, "android");
        // Without a CaptchaInfo nothing loads, and only back leaves the screen.
        if (captchaInfo != null) {
            webView.loadUrl(captchaInfo.url);
        }
    }

    private void deliver(String json) {
        // After the first answer the activity is finishing, so later calls from the page are
        // dropped.
        if (isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("capthc_model", toModel(json));
        data.putExtra("type_json", json);
        setResult(RESULT_CAPTCHA, data);
        finish();
    }

    /** The page's values, with what the CaptchaInfo already holds for those it leaves out. */
    private CaptchModel toModel(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            CaptchModel model = new CaptchModel();
            boolean known = captchaInfo != null;
            // Example: an answer {"validate":"v"} keeps the four ids from captchaInfo and leaves
            // captcha and seccode empty.
            model.captcha_type = jo.optInt("captcha_type", known ? captchaInfo.captcha_type : 0);
            model.image_token = jo.optString("image_token", known ? captchaInfo.image_token : "");
            model.challenge = jo.optString("challenge", known ? captchaInfo.challenge : "");
            model.gt_user_id = jo.optString("gt_user_id", known ? captchaInfo.gt_user_id : "");
            model.captcha = jo.optString("captcha", "");
            model.validate = jo.optString("validate", "");
            model.seccode = jo.optString("seccode", "");
            return model;
        } catch (JSONException | NullPointerException e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, and the field is cleared.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
