/*
 * Drives one payment for the caller identified by callingPid. onCreate copies the extras into
 * SdkConfig and the order fields, builds the reporter, and refuses a request whose uid differs
 * from the saved user's. Otherwise it submits the order on a background task and loads the
 * returned pay URL into the WebView. The WebViewClient catches the page's special URLs and routes
 * them to Alipay, WeChat, PayPal, Heepay or the result handlers, which check unclear outcomes with
 * the server. Every outcome stores a result in ActivityLauncher.pidResults, then finishPayment
 * wakes the waiting caller through ActivityLauncher.pidLocks.
 */
package com.obratix.android.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.lib.Result;
import com.alipay.sdk.app.PayTask;
import com.obratix.android.ObraTix;
import com.obratix.android.ErrorMessages;
import com.obratix.android.DynamicLoader;
import com.obratix.android.api.ApiConfig;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.CollectApi;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.helper.ActivityLauncher;
import com.obratix.android.helper.LoadingHelper;
import com.obratix.android.helper.PayRequest;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaInfo;
import com.obratix.android.model.HeepayParams;
import com.obratix.android.model.QueryResult;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.model.TouristUserLoader;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserLoader;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.WxPayParams;
import com.obratix.android.utils.AppContextHolder;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressUtils;
import com.obratix.android.utils.ThemeUtils;
import com.obratix.android.utils.ToastUtils;
import com.obratix.android.utils.UrlEncoder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpException;

public class PaymentActivity extends BaseActivity {
    private WebView webView;
    private LinearLayout loadingLayout;
    private LinearLayout secondaryLayout;
    private LinearLayout networkErrorLayout;
    private LinearLayout progressLayout;
    private ImageButton backButton;
    private TextView titleView;
    private Button retryButton;
    private Context context;
    /**
     * Key into ActivityLauncher.pidResults and pidLocks for this payment's caller.
     */
    private int callingPid;
    private String outTradeNo;
    /**
     * The server's trade number. It stays null until the order answer arrives, so results stored
     * earlier carry null here.
     */
    private String bsTradeNo;
    /**
     * These defaults go into reports when the extras cannot be read.
     */
    private String money = "0";
    private String username = "";
    private String role = "";
    private String gameMoney = "0";
    private String itemName = "";
    private Bundle extras;
    private String orderSign;
    private String notifyUrl;
    /**
     * Reporter built from the extras in onCreate and used for every pay report. It stays null if
     * reading the extras throws first.
     */
    private CollectApi payReporter;
    /**
     * While true, onDestroy reports a cancel with code 6001. finishPayment clears it, as do the
     * hand-offs to an outside app or to a restarted flow, so no cancel is added then.
     */
    private boolean notifyOnDestroy = true;
    /**
     * Set in onPause during a Heepay or H5 WeChat flow. The delayed check in onResume runs only if
     * no pause came in between.
     */
    private boolean paused = false;
    /**
     * Request id taken from the fourth item of the order answer. It stays empty when the answer
     * has fewer items.
     */
    private String requestId = "";
    /**
     * Static, so every instance shares it. It holds the trade number of the order being submitted,
     * and a non-empty value makes the next submit fail with 6001 "activity_reopen".
     * startCaptchaVerification clears it so the captcha resubmit can pass.
     */
    public static String orderId = "";
    public static final int RQF_PAY = 1;
    public static final int RQF_LOGIN = 2;
    public static final int RQF_CODE = 128;
    private ProgressDialog progressDialog;
    /**
     * True once finishPayment has destroyed the WebView. Later loads are skipped.
     */
    private boolean webViewReleased = false;
    /**
     * Keeps the error layout up while resources still load after a failed page load, until the
     * error dialog's retry clears it.
     */
    private boolean loadError = false;
    private PaymentActivity.ReceiveBroadCast payResultReceiver = new PaymentActivity.ReceiveBroadCast();
    private IWXAPI wxApi;
    /**
     * reloadOnRestart is set when the WeChat app is launched from the page. onRestart reloads the
     * page on return unless wxResultReceived shows that the broadcast already came.
     */
    private boolean reloadOnRestart = false;
    private boolean wxResultReceived = false;
    /**
     * The Flow flags mark which page flow is active; the Launched flags mark that WeChat was
     * opened from it. onResume checks the status when either Launched flag is set, and the flags
     * let a "weixin:" link open WeChat once per flow.
     */
    private boolean isHeepayFlow = false;
    private boolean isWechatH5Flow = false;
    private boolean heepayWeixinLaunched = false;
    private boolean wechatH5Launched = false;
    private HeepayParams heepayParams;
    /**
     * orderNo is the trade number from the order answer, and uidText is the uid sent with each
     * status query.
     */
    private String orderNo;
    private String uidText;
    private PayRequest payRequest;
    private String encodedParams;
    /**
     * Retry budgets: onWeiPayFailure requeries for codes 7002 and 7004 up to twice, and onFailure
     * does so for 7004 up to twice. So each path asks for the status at most three times.
     */
    private int wxRetryCount = 2;
    private int failRetryCount = 2;
    /**
     * Selects the status branch for onFailure's retry: 0 for Alipay, 1 for WeChat.
     */
    private int retryTarget;
    /**
     * Static flag, true while the captcha page is open. It is reset in onCreate and when the
     * captcha page answers.
     */
    public static boolean isPayCaptcha;
    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case RQF_PAY: {
                    // Only status "9000" counts as paid at once. Any other status is reported as
                    // failed with 5701 and then checked with the server, which can still find the
                    // order paid.
                    String resultStatus = new Result((Map) message.obj).getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PaymentActivity.this.onSuccess("quickpay_alipay");
                        break;
                    }
                    PaymentActivity.this.payReporter.reportPay(1, PaymentActivity.this.money, PaymentActivity.this.username, PaymentActivity.this.role, PaymentActivity.this.gameMoney, PaymentActivity.this.bsTradeNo, PaymentActivity.this.outTradeNo, PaymentActivity.this.itemName, 5701, PaymentActivity.this.orderSign, "支付宝交易失败", "quickpay_alipay", "", resultStatus);
                    PaymentActivity.this.retryTarget = 0;
                    PaymentActivity.this.queryPayStatus(0);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void setTheme(int resid) {
        // Example: target SDK 28 on an API 26 or 27 device takes the first theme. API 25, API 28,
        // or a target of 26 or below take the translucent one.
        if (this.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.O && Build.VERSION_CODES.P > Build.VERSION.SDK_INT && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.setTheme(ThemeUtils.getStyleId(this, "obratix_customPaymentTheme"));
        } else {
            super.setTheme(ThemeUtils.getStyleId(this, "obratix_customPaymentTranslucentTheme"));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an SDK instance the screen finishes at once, and nothing else is set up.
        if (null == ObraTix.getInstance()) {
            this.finish();
        } else {
            this.setContentView(AppContextHolder.layout.activity_payment);
            isPayCaptcha = false;
            this.context = this;
            this.extras = this.getIntent().getExtras();
            this.callingPid = this.extras.getInt("CallingPid");

            // The extras also go into SdkConfig statics, which the WebView error reports read
            // later. Any exception here is logged, and setup goes on with the defaults.
            try {
                SdkConfig.appId = this.extras.getString("appId");
                SdkConfig.channel = this.extras.getString("channel");
                SdkConfig.serverId = this.extras.getString("serverId");
                SdkConfig.merchantId = this.extras.getString("merchantId");
                SdkConfig.key = this.extras.getString("key");
                SdkConfig.appKey = this.extras.getString("appKey");
                // A result already stored under this pid is dropped, so the caller only sees what
                // this screen stores.
                ActivityLauncher.pidResults.remove(this.callingPid);
                // The PayRequest carries the order fields copied below and the uid that is
                // compared with the saved user.
                this.payRequest = this.extras.getParcelable("request");
                this.outTradeNo = this.payRequest.out_trade_no;
                String serverId = this.extras.getString("serverId");
                String merchantId = this.extras.getString("merchantId");
                String appId = this.extras.getString("appId");
                String uid = String.valueOf(this.payRequest.uid);
                String version = this.payRequest.version;
                String channel = this.extras.getString("channel");
                String typeCode = "3";
                String modeCode = "1";
                this.money = String.valueOf(this.payRequest.money);
                this.username = this.payRequest.username;
                this.role = this.payRequest.role;
                this.gameMoney = String.valueOf(this.payRequest.game_money);
                this.itemName = this.payRequest.item_name;
                this.orderSign = this.payRequest.order_sign;
                this.notifyUrl = this.payRequest.notify_url;
                this.payReporter = new CollectApi(this.context, serverId, merchantId, appId, uid, modeCode, version, channel, typeCode);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }

            ActivityLauncher.pidResults.remove(this.callingPid);
            this.progressLayout = this.findViewById(AppContextHolder.id.progress_layout);
            this.webView = this.findViewById(AppContextHolder.id.webview);
            this.backButton = this.findViewById(AppContextHolder.id.back_button);
            this.backButton.setVisibility(View.VISIBLE);
            // The title bar's back button asks before leaving, as back does during a payment flow.
            this.backButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    PaymentActivity.this.showQuitConfirmDialog();
                }
            });
            this.titleView = this.findViewById(AppContextHolder.id.title_text);
            this.titleView.setText("充值");
            this.loadingLayout = this.findViewById(AppContextHolder.id.loading_layout);
            this.secondaryLayout = this.findViewById(AppContextHolder.id.secondary_layout);
            this.networkErrorLayout = this.findViewById(AppContextHolder.id.network_error_layout);
            this.retryButton = this.findViewById(AppContextHolder.id.retry_button);
            // Retry from the error layout shows the WebView again and reloads the same page.
            this.retryButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    PaymentActivity.this.webView.setVisibility(View.VISIBLE);
                    PaymentActivity.this.loadingLayout.setVisibility(View.VISIBLE);
                    PaymentActivity.this.networkErrorLayout.setVisibility(View.GONE);
                    PaymentActivity.this.webView.reload();
                }
            });
            // Page alerts and confirms become native dialogs that only a button can close.
            // Returning true tells the WebView the dialog is handled, and the JsResult call lets
            // the page's script go on.
            this.webView.setWebChromeClient(new WebChromeClient() {
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    if (PaymentActivity.this.context != null && !((PaymentActivity) PaymentActivity.this.context).isFinishing()) {
                        AlertDialog.Builder dialogBuilder = (new AlertDialog.Builder(PaymentActivity.this.context)).setTitle("温馨提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.create();
                        dialogBuilder.show();
                    }

                    return true;
                }

                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    if (PaymentActivity.this.context != null && !((PaymentActivity) PaymentActivity.this.context).isFinishing()) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PaymentActivity.this.context);
                        dialogBuilder.setTitle("温馨提示");
                        dialogBuilder.setMessage(message);
                        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                        dialogBuilder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        });
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.create();
                        dialogBuilder.show();
                    }

                    return true;
                }
            });
            // The receiver takes "wei_pay" broadcasts carrying the WeChat app outcome. On API 33
            // and later it is registered as not exported, so only this app's broadcasts reach it.
            this.payResultReceiver = new PaymentActivity.ReceiveBroadCast();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("wei_pay");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(this.payResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(this.payResultReceiver, intentFilter);
            }
            this.heepayWeixinLaunched = false;
            this.wechatH5Launched = false;
            // The saved uid comes from the tourist account when a tourist is logged in, otherwise
            // from the regular account. A uid of 0 counts as none.
            String currentUid = "";
            if (DynamicLoader.userHelper.checkIsTouristLogined(this.context)) {
                TouristUserParceable touristUser = (new TouristUserLoader(this.context)).load();
                if (touristUser != null) {
                    currentUid = touristUser.uid_long == 0L ? currentUid : String.valueOf(touristUser.uid_long);
                }
            } else {
                UserParcelable user = (new UserLoader(this.context)).load();
                if (user != null) {
                    currentUid = user.uid_long == 0L ? currentUid : String.valueOf(user.uid_long);
                }
            }

            // Example: a saved uid 42 against request uid 7 stops with result code 7005. With no
            // saved uid the check is skipped and the order goes on.
            if (!TextUtils.isEmpty(currentUid) && !TextUtils.equals(currentUid, String.valueOf(this.payRequest.uid))) {
                ToastUtils.show(this, "下单失败，请清理游戏缓存再重试");
                this.payReporter.reportPayDetail(1, this.money, this.username, this.role, this.gameMoney, this.bsTradeNo, this.outTradeNo, this.itemName, 7005, String.valueOf(this.payRequest.uid), "uid_not_same");
                this.onFailure(ErrorMessages.getMessage(7005), 7005, "", "-9999", "uid_not_same");
            } else {
                this.checkLoginAndPay();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from WeChat in a Heepay or H5 flow starts a status check. From API 28 the
        // check waits getPayQueryDelay and runs only if the screen was not paused again; earlier
        // versions check at once. The flow flags are cleared first, so a success report carries an
        // empty channel.
        if (this.heepayWeixinLaunched || this.wechatH5Launched) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.paused = false;
                ProgressUtils.show(this.context, null, "数据发送中，请稍候...", true, false);
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!PaymentActivity.this.paused) {
                            PaymentActivity.this.isHeepayFlow = false;
                            PaymentActivity.this.isWechatH5Flow = false;
                            PaymentActivity.this.queryWeiPayResult();
                        }

                    }
                }, ApiConfig.getInstance().getPayQueryDelay());
            } else {
                this.isHeepayFlow = false;
                this.isWechatH5Flow = false;
                ProgressUtils.show(this.context, null, "数据发送中，请稍候...", true, false);
                this.queryWeiPayResult();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing in such a flow hides the progress dialog and marks the screen paused for the
        // delayed check.
        if (this.heepayWeixinLaunched || this.wechatH5Launched) {
            ProgressUtils.dismiss();
            this.paused = true;
        }

    }

    /**
     * Asks the server for the order's status. It sends the logged-in account's uid (falling back
     * to the request's), the trade number, and the request id from the order answer.
     */
    private void queryWeiPayResult() {
        this.uidText = String.valueOf(this.payRequest.uid);
        if (DynamicLoader.userHelper.checkIsTouristLogined(this.context)) {
            TouristUserParceable touristUser = (new TouristUserLoader(this.context)).load();
            if (touristUser != null) {
                this.uidText = touristUser.uid_long == 0L ? this.uidText : String.valueOf(touristUser.uid_long);
            }
        } else {
            UserParcelable user = (new UserLoader(this.context)).load();
            if (user != null) {
                this.uidText = user.uid_long == 0L ? this.uidText : String.valueOf(user.uid_long);
            }
        }

        (new AsyncTask() {
            // Network errors and code -100099 become status "-1", so they are retried. Other SDK
            // error codes give a null status and fail at once.
            protected QueryResult queryInBackground(String... params) {
                try {
                    try {
                        String status = DynamicLoader.authApi.queryOrderStatus(PaymentActivity.this, PaymentActivity.this.uidText, PaymentActivity.this.orderNo, PaymentActivity.this.requestId);
                        return new QueryResult(status, "-9999", "");
                    } catch (IOException | HttpException e) {
                        return new QueryResult("-1", "-9999", e.getMessage());
                    }
                } catch (ObraTixExceptionCode e) {
                    return -100099 == e.mCode ? new QueryResult("-1", e.mCode + "", e.getErrorMessage()) : new QueryResult(null, e.mCode + "", e.getErrorMessage());
                }
            }

            protected void handleResult(QueryResult output) {
                ProgressUtils.dismiss();
                // Mapping: "1" succeeds; "0" gives 7002 and "-1" gives 7004, both retried by
                // onWeiPayFailure. "2", an empty status or a null answer give 7001, and any other
                // status gives 7114; all of these are final.
                if (output == null) {
                    PaymentActivity.this.onWeiPayFailure("微信支付失败", 7001, "-9999", "result_is_null");
                } else if (!TextUtils.isEmpty(output.status)) {
                    if (TextUtils.equals("0", output.status)) {
                        PaymentActivity.this.onWeiPayFailure("微信未支付", 7002, output.code, output.message);
                    } else if (TextUtils.equals("1", output.status)) {
                        PaymentActivity.this.onWeiPaySuccess();
                    } else if (TextUtils.equals("2", output.status)) {
                        PaymentActivity.this.onWeiPayFailure("微信支付失败", 7001, output.code, output.message);
                    } else if (TextUtils.equals("-1", output.status)) {
                        PaymentActivity.this.onWeiPayFailure(ErrorMessages.getMessage(7004), 7004, output.code, output.message);
                    } else {
                        PaymentActivity.this.onWeiPayFailure("微信支付失败", 7114, "-9999", "unknow_error");
                    }
                } else {
                    PaymentActivity.this.onWeiPayFailure("微信支付失败", 7001, "-9999", "");
                }

            }

            protected void onPostExecute(Object output) {
                this.handleResult((QueryResult) output);
            }

            // The raw AsyncTask runs queryInBackground off the main thread and handleResult on it,
            // through onPostExecute.
            protected Object doInBackground(Object[] params) {
                return this.queryInBackground((String[]) params);
            }
        }).execute(new String[0]);
    }

    /**
     * Same status query as queryWeiPayResult, with the outcome routed by payType. 0 goes to
     * onFailure with Alipay codes; any other value goes to onWeiPayFailure.
     */
    private void queryPayStatus(final int payType) {
        this.uidText = String.valueOf(this.payRequest.uid);
        if (DynamicLoader.userHelper.checkIsTouristLogined(this.context)) {
            TouristUserParceable touristUser = (new TouristUserLoader(this.context)).load();
            if (touristUser != null) {
                this.uidText = touristUser.uid_long == 0L ? this.uidText : String.valueOf(touristUser.uid_long);
            }
        } else {
            UserParcelable user = (new UserLoader(this.context)).load();
            if (user != null) {
                this.uidText = user.uid_long == 0L ? this.uidText : String.valueOf(user.uid_long);
            }
        }

        (new AsyncTask() {
            protected QueryResult queryInBackground(String... params) {
                try {
                    try {
                        String status = DynamicLoader.authApi.queryOrderStatus(PaymentActivity.this, PaymentActivity.this.uidText, PaymentActivity.this.orderNo, PaymentActivity.this.requestId);
                        return new QueryResult(status, "-9999", "");
                    } catch (IOException | HttpException e) {
                        return new QueryResult("-1", "-9999", e.getMessage());
                    }
                } catch (ObraTixExceptionCode e) {
                    return -100099 == e.mCode ? new QueryResult("-1", e.mCode + "", e.getErrorMessage()) : new QueryResult(null, e.mCode + "", e.getErrorMessage());
                }
            }

            protected void handleResult(QueryResult output) {
                ProgressUtils.dismiss();
                // Example: payType 0 with status "-1" calls onFailure with 7004, which requeries
                // while failRetryCount lasts. After that the stored result carries error_code
                // 1000.
                if (0 == payType) {
                    if (output == null) {
                        PaymentActivity.this.onFailure("支付宝交易失败", 5701, "quickpay_alipay", "-9999", "result_is_null");
                    } else if (!TextUtils.isEmpty(output.status)) {
                        if (TextUtils.equals("0", output.status)) {
                            PaymentActivity.this.onFailure("支付宝交易失败", 5701, "quickpay_alipay", output.code, output.message);
                        } else if (TextUtils.equals("1", output.status)) {
                            PaymentActivity.this.onSuccess("quickpay_alipay");
                        } else if (TextUtils.equals("2", output.status)) {
                            PaymentActivity.this.onFailure("支付宝交易失败", 5701, "quickpay_alipay", output.code, output.message);
                        } else if (TextUtils.equals("-1", output.status)) {
                            PaymentActivity.this.onFailure(ErrorMessages.getMessage(7004), 7004, "quickpay_alipay", output.code, output.message);
                        } else {
                            PaymentActivity.this.onFailure("支付宝交易失败", 5701, "quickpay_alipay", "-9999", "unknow_error");
                        }
                    } else {
                        PaymentActivity.this.onFailure("支付宝交易失败", 5701, "quickpay_alipay", "-9999", "");
                    }
                } else if (output == null) {
                    PaymentActivity.this.onWeiPayFailure("微信支付失败", 1001, "-9999", "result_is_null");
                } else if (!TextUtils.isEmpty(output.status)) {
                    if (TextUtils.equals("0", output.status)) {
                        PaymentActivity.this.onWeiPayFailure("微信支付失败", 1001, output.code, output.message);
                    } else if (TextUtils.equals("1", output.status)) {
                        PaymentActivity.this.onWeiPaySuccess();
                    } else if (TextUtils.equals("2", output.status)) {
                        PaymentActivity.this.onWeiPayFailure("微信支付失败", 1001, output.code, output.message);
                    } else if (TextUtils.equals("-1", output.status)) {
                        PaymentActivity.this.onWeiPayFailure(ErrorMessages.getMessage(7004), 7004, output.code, output.message);
                    } else {
                        PaymentActivity.this.onWeiPayFailure("微信支付失败", 1001, "-9999", "unknow_error");
                    }
                } else {
                    PaymentActivity.this.onWeiPayFailure("微信支付失败", 1001, "-9999", "");
                }

            }

            protected void onPostExecute(Object output) {
                this.handleResult((QueryResult) output);
            }

            protected Object doInBackground(Object[] params) {
                return this.queryInBackground((String[]) params);
            }
        }).execute(new String[0]);
    }

    private void checkLoginAndPay() {
        // With neither a regular nor a tourist login the payment cannot start. The dialog's OK
        // stores error 3002 and finishes.
        if (!DynamicLoader.userHelper.checkIsLogined(this.context) && !DynamicLoader.userHelper.checkIsTouristLogined(this.context)) {
            this.progressLayout.setVisibility(View.VISIBLE);
            AlertDialog.Builder loginDialogBuilder = new AlertDialog.Builder(this.context);
            loginDialogBuilder.setIcon(AppContextHolder.drawable.dialog_icon);
            loginDialogBuilder.setTitle("提示");
            loginDialogBuilder.setMessage("充值前请先登录");
            loginDialogBuilder.setCancelable(false);
            loginDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Result strings are built by plain concatenation, e.g.
                    // {result:-1,error_code:3002,error_msg:UserNotLoggedIn}.
                    ActivityLauncher.pidResults.put(PaymentActivity.this.callingPid, "{result:-1,error_code:3002,error_msg:" + ErrorMessages.getMessage(3002) + "}");
                    PaymentActivity.this.finishPayment();
                }
            });
            loginDialogBuilder.show();
        } else {
            // The WebView is set up before the order is sent, so its client is in place when the
            // pay URL loads.
            this.setupWebView();
            this.submitPayOrder(null);
        }

    }

    @Override
    public void onBackPressed() {
        // In the normal flow, back first walks the WebView history. In a Heepay or H5 WeChat flow
        // it always asks to quit.
        if (!this.isHeepayFlow && !this.isWechatH5Flow) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                this.showQuitConfirmDialog();
            }
        } else {
            this.showQuitConfirmDialog();
        }

    }

    private void submitPayOrder(final CaptchModel captchModel) {
        // Because orderId is static, a second payment screen opened while an order is still set
        // fails here with 6001 "activity_reopen".
        if (!TextUtils.isEmpty(orderId)) {
            this.onFailure("用户取消交易", 6001, "", "-9999", "activity_reopen");
        } else {
            // orderId is set before the task runs, so a quick second submit is refused too.
            orderId = this.outTradeNo;
            AsyncTask<String, String, String[]> orderTask = new AsyncTask() {
                String resultText = "";
                int errorCode = 0;
                // Task state read by the posted error handlers. isTourist decides which check
                // report is sent.
                boolean isTourist = false;

                protected String[] requestPayOrder(String... params) {
                    String uid;
                    try {
                        // A regular login is tried before a tourist one. That account's token goes
                        // with the order, and the uid falls back to the request's. With neither
                        // login the task returns null, and the answer handler only dismisses
                        // progress.
                        boolean isLogined = DynamicLoader.userHelper.checkIsLogined(PaymentActivity.this.context);
                        this.isTourist = DynamicLoader.userHelper.checkIsTouristLogined(PaymentActivity.this.context);
                        if (isLogined) {
                            uid = String.valueOf(PaymentActivity.this.payRequest.uid);
                            UserParcelable user = (new UserLoader(PaymentActivity.this.context)).load();
                            if (user != null) {
                                uid = user.uid_long == 0L ? uid : String.valueOf(user.uid_long);
                            }

                            return DynamicLoader.authApi.submitOrder(PaymentActivity.this, user.access_token, String.valueOf(PaymentActivity.this.payRequest.uid), uid, PaymentActivity.this.username, PaymentActivity.this.role, PaymentActivity.this.outTradeNo, PaymentActivity.this.money, PaymentActivity.this.gameMoney, PaymentActivity.this.itemName, PaymentActivity.this.payRequest.item_desc, PaymentActivity.this.payRequest.extension_info, PaymentActivity.this.notifyUrl, PaymentActivity.this.orderSign, captchModel);
                        }

                        if (this.isTourist) {
                            uid = String.valueOf(PaymentActivity.this.payRequest.uid);
                            TouristUserParceable touristUser = (new TouristUserLoader(PaymentActivity.this.context)).load();
                            if (touristUser != null) {
                                uid = touristUser.uid_long == 0L ? uid : String.valueOf(touristUser.uid_long);
                            }

                            return DynamicLoader.authApi.submitOrder(PaymentActivity.this, touristUser.access_token, String.valueOf(PaymentActivity.this.payRequest.uid), uid, PaymentActivity.this.username, PaymentActivity.this.role, PaymentActivity.this.outTradeNo, PaymentActivity.this.money, PaymentActivity.this.gameMoney, PaymentActivity.this.itemName, PaymentActivity.this.payRequest.item_desc, PaymentActivity.this.payRequest.extension_info, PaymentActivity.this.notifyUrl, PaymentActivity.this.orderSign, captchModel);
                        }
                    } catch (final ObraTixExceptionCode exception) {
                        try {
                            PaymentActivity.this.payReporter.reportPay(1, PaymentActivity.this.money, PaymentActivity.this.username, PaymentActivity.this.role, PaymentActivity.this.gameMoney, PaymentActivity.this.bsTradeNo, PaymentActivity.this.outTradeNo, PaymentActivity.this.itemName, exception.mCode, PaymentActivity.this.orderSign, exception.getErrorMessage(), "", "server_request_failed", "");
                        } catch (Throwable ignored) {
                        }

                        final int code = exception.mCode;
                        LogUtils.printExceptionStackTrace(exception);
                        this.errorCode = exception.mCode;
                        this.resultText = "{result:-1,error_code:" + exception.mCode + ",error_msg:" + exception.getMessage() + "}";
                        if (code == -15) {
                            PaymentActivity.this.handler.post(new Runnable() {
                                public void run() {
                                    if (!isTourist) {
                                        (new CollectApi(PaymentActivity.this.context)).reportCheck("1", "1", "0", "doPaySubmit", "resTourist");
                                    }

                                    // notifyOnDestroy is cleared so finishing this screen adds no
                                    // cancel while LoadingHelper restarts the flow with the same
                                    // extras.
                                    LoadingHelper.restartForLogin(PaymentActivity.this, PaymentActivity.this.extras);
                                    PaymentActivity.this.notifyOnDestroy = false;
                                    PaymentActivity.this.finish();
                                }
                            });
                            return null;
                        }

                        if (code == 200000) {
                            PaymentActivity.this.handler.post(new Runnable() {
                                public void run() {
                                    PaymentActivity.this.startCaptchaVerification(false);
                                }
                            });
                            return null;
                        }

                        if (code == 200001) {
                            PaymentActivity.this.handler.post(new Runnable() {
                                public void run() {
                                    PaymentActivity.this.startCaptchaVerification(true);
                                }
                            });
                            return null;
                        }

                        if (code == 200003) {
                            PaymentActivity.this.handler.post(new Runnable() {
                                public void run() {
                                    if (!isTourist) {
                                        (new CollectApi(PaymentActivity.this.context)).reportCheck("1", "1", "0", "doPaySubmit", "resTourist");
                                    }

                                    LoadingHelper.restartForVerification(PaymentActivity.this, PaymentActivity.this.extras);
                                    PaymentActivity.this.notifyOnDestroy = false;
                                    PaymentActivity.this.finish();
                                }
                            });
                            return null;
                        }

                        PaymentActivity.this.handler.post(new Runnable() {
                            public void run() {
                                if (isTourist) {
                                    (new CollectApi(PaymentActivity.this.context)).reportCheck("1", "0", "1", "doPaySubmit", "resTourist");
                                }

                                String result = "";
                                // Code -5 passes the server's code and message to the caller.
                                // Every other code becomes 2001.
                                if (-5 == exception.mCode) {
                                    result = "{result:-1,error_code:" + exception.mCode + ",error_msg:" + exception.getErrorMessage() + "}";
                                } else {
                                    result = "{result:-1,error_code:2001,error_msg:" + ErrorMessages.getMessage(2001) + "}";
                                }

                                ActivityLauncher.pidResults.put(PaymentActivity.this.callingPid, result);
                                PaymentActivity.this.finishPayment();
                                ToastUtils.show(PaymentActivity.this.context, "支付失败，" + exception.getErrorMessage() + "(" + errorCode + ")");
                            }
                        });
                        return null;
                    }

                    return null;
                }

                protected void handleOrderResponse(String[] output) {
                    // The answer holds the pay URL, the trade number, the WeChat app id and, when
                    // present, the request id. Reading the fourth item is guarded, so a three-item
                    // answer leaves requestId empty.
                    if (output != null && output.length >= 2) {
                        PaymentActivity.this.progressLayout.setVisibility(View.VISIBLE);
                        String payUrl = output[0];
                        String tradeNo = output[1];
                        PaymentActivity.this.orderNo = output[1];
                        SdkConfig.wxAppId = output[2];

                        try {
                            PaymentActivity.this.requestId = output[3];
                            PaymentActivity.this.payReporter.setRequestId(PaymentActivity.this.requestId);
                        } catch (Throwable ignored) {
                        }

                        // The encoded pay URL is kept for LoadingHelper.onActivityResult.
                        PaymentActivity.this.encodedParams = UrlEncoder.encode(payUrl);
                        boolean supportWechat = false;
                        // WeChat support is checked only when the server named a WeChat app id.
                        if (!TextUtils.isEmpty(SdkConfig.wxAppId)) {
                            supportWechat = PaymentActivity.this.isWechatAvailable();
                        }

                        // Example: a pay URL U becomes
                        // U&supportSdk=alipay&version=V&isSupportWechat=false&accessKey=T, where V
                        // is the SDK version and T the logged-in account's token.
                        payUrl = payUrl + "&supportSdk=alipay&version=" + ObraTix.getInstance().sdkVersion() + "&isSupportWechat=" + supportWechat;
                        boolean isLogined = DynamicLoader.userHelper.checkIsLogined(PaymentActivity.this.context);
                        boolean isTouristLogined = DynamicLoader.userHelper.checkIsTouristLogined(PaymentActivity.this.context);
                        UserParcelable user = (new UserLoader(PaymentActivity.this.context)).load();
                        TouristUserParceable touristUser = (new TouristUserLoader(PaymentActivity.this.context)).load();
                        if (isLogined) {
                            payUrl = payUrl + "&accessKey=" + user.access_token;
                        } else if (isTouristLogined) {
                            payUrl = payUrl + "&accessKey=" + touristUser.access_token;
                        }

                        PaymentActivity.this.bsTradeNo = tradeNo;
                        // Once finishPayment has released the WebView, the answer is dropped.
                        if (!PaymentActivity.this.webViewReleased) {
                            PaymentActivity.this.webView.loadUrl(payUrl);
                        }
                    } else if (PaymentActivity.this.progressDialog != null) {
                        PaymentActivity.this.progressDialog.dismiss();
                        PaymentActivity.this.progressDialog = null;
                    }

                    ProgressUtils.dismiss();
                }

                protected void onPostExecute(Object output) {
                    this.handleOrderResponse((String[]) output);
                }

                protected Object doInBackground(Object[] params) {
                    return this.requestPayOrder((String[]) params);
                }
            };
            orderTask.execute(new String[]{""});
        }
    }

    /**
     * Creates and registers the WeChat API object, which launchWechatPay reuses. Returns true only
     * if WeChat is installed and supports the API.
     */
    private boolean isWechatAvailable() {
        this.wxApi = WXAPIFactory.createWXAPI(this, SdkConfig.wxAppId);
        this.wxApi.registerApp(SdkConfig.wxAppId);
        return this.wxApi.isWXAppInstalled() && this.wxApi.isWXAppSupportAPI();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressLint({"JavascriptInterface"})
    private void setupWebView() {
        this.configureWebSettings();
        // The page can also start Alipay through android.startPaySdk. Only the channel "alipay"
        // does anything, and appId is not used.
        this.webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void startPaySdk(String channel, String appId, String orderArg) {
                if (channel.equals("alipay")) {
                    PaymentActivity.this.onAlipay(orderArg);
                }

            }
        }, "android");
        this.webView.setWebViewClient(new WebViewClient() {
            // For app ids "11" and "28" the first intercepted URL is remembered, and navigating to
            // it again acts as a back press.
            public String firstLoadUrl = null;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PaymentActivity.this.loadingLayout.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                PaymentActivity.this.loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handler cancels the load, and the error is then reported as a
                // web-load failure.
                super.onReceivedSslError(view, handler, error);

                try {
                    CollectApi webReporter = new CollectApi(PaymentActivity.this.context, SdkConfig.serverId, SdkConfig.merchantId, SdkConfig.appId, "", "1", SdkConfig.version, SdkConfig.channel, "3");
                    webReporter.reportWebLoad("6", view.getUrl(), error.getPrimaryError(), "onReceivedSslError");
                } catch (Throwable ignored) {
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    CollectApi webReporter = new CollectApi(PaymentActivity.this.context, SdkConfig.serverId, SdkConfig.merchantId, SdkConfig.appId, "", "1", SdkConfig.version, SdkConfig.channel, "3");
                    webReporter.reportWebLoad("6", failingUrl, errorCode, description);
                } catch (Throwable ignored) {
                }

                PaymentActivity.this.webView.setVisibility(View.GONE);
                PaymentActivity.this.networkErrorLayout.setVisibility(View.VISIBLE);
                PaymentActivity.this.loadError = true;
                AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(PaymentActivity.this.context);
                errorDialogBuilder.setIcon(SdkConfig.landscape ? AppContextHolder.drawable.error_icon_landscape : AppContextHolder.drawable.error_icon_portrait);
                errorDialogBuilder.setTitle(AppContextHolder.string.network_error_title);
                errorDialogBuilder.setMessage(AppContextHolder.string.network_error_message);
                errorDialogBuilder.setPositiveButton(AppContextHolder.string.retry, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PaymentActivity.this.webView.reload();
                        PaymentActivity.this.loadError = false;
                    }
                });
                errorDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        PaymentActivity.this.onFailure("网络较差用户关闭", 1000, "", "-9999", "");
                    }
                });
                errorDialogBuilder.setNegativeButton(AppContextHolder.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PaymentActivity.this.onFailure("网络较差用户关闭", 1000, "", "-9999", "");
                    }
                });
                errorDialogBuilder.setCancelable(false);
                errorDialogBuilder.create().show();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (!PaymentActivity.this.loadError) {
                    PaymentActivity.this.webView.setVisibility(View.VISIBLE);
                    PaymentActivity.this.networkErrorLayout.setVisibility(View.GONE);
                }

                // Result URLs can also arrive here as a resource. A path with "success" succeeds,
                // and one with "failure" fails with 5100 using the query's error_msg.
                if (url.startsWith("http://bilipaymentresult")) {
                    Uri resultUri = Uri.parse(url);
                    if (resultUri.getPath().contains("success")) {
                        PaymentActivity.this.onSuccess("bilipayment");
                    }

                    if (resultUri.getPath().contains("failure")) {
                        PaymentActivity.this.onFailure(resultUri.getQueryParameter("error_msg"), 5100, "bilipayment", "-9999", "");
                    }
                } else {
                    super.onLoadResource(view, url);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation clears the WeChat reload state. The quickpay_wechat branch sets
                // it again.
                PaymentActivity.this.reloadOnRestart = false;
                PaymentActivity.this.wxResultReceived = false;
                if (SdkConfig.appId.equalsIgnoreCase("11") || SdkConfig.appId.equalsIgnoreCase("28")) {
                    if (this.firstLoadUrl == null) {
                        this.firstLoadUrl = url;
                    } else if (this.firstLoadUrl.equalsIgnoreCase(url)) {
                        PaymentActivity.this.onBackPressed();
                        return true;
                    }
                }

                String query;
                String[] params;
                PaymentActivity.this.webView.setVisibility(View.VISIBLE);
                PaymentActivity.this.networkErrorLayout.setVisibility(View.GONE);
                // Result URL: the flow flags are cleared so onResume starts no status check. A
                // "success" path succeeds, a "failure" path fails with 5200, and any other result
                // URL is loaded in the view.
                if (url.startsWith("http://bilipaymentresult")) {
                    PaymentActivity.this.isHeepayFlow = false;
                    PaymentActivity.this.heepayWeixinLaunched = false;
                    PaymentActivity.this.isWechatH5Flow = false;
                    PaymentActivity.this.wechatH5Launched = false;
                    Uri resultUri = Uri.parse(url);
                    if (resultUri.getPath().contains("success")) {
                        return PaymentActivity.this.onSuccess("bilipayment");
                    } else if (resultUri.getPath().contains("failure")) {
                        return PaymentActivity.this.onFailure(resultUri.getQueryParameter("error_msg"), 5200, "bilipayment", "-9999", "");
                    } else {
                        if (!PaymentActivity.this.webViewReleased) {
                            view.loadUrl(url);
                        }

                        return true;
                    }
                } else if (url.startsWith("http://quickpay_wechat/")) {
                    PaymentActivity.this.isHeepayFlow = false;
                    PaymentActivity.this.heepayWeixinLaunched = false;
                    PaymentActivity.this.isWechatH5Flow = false;
                    PaymentActivity.this.wechatH5Launched = false;
                    // From here, finishing the screen adds no cancel result, and onRestart reloads
                    // the page if WeChat returns without a broadcast.
                    PaymentActivity.this.notifyOnDestroy = false;
                    PaymentActivity.this.reloadOnRestart = true;
                    query = url.replace("http://quickpay_wechat/", "");
                    params = query.split("&");
                    // split yields no element only for text made of '&' alone, such as "&&". An
                    // empty rest still gives one empty part.
                    if (params.length == 0) {
                        PaymentActivity.this.onFailure("微信支付失败", 5301, "quickpay_wechat", "-9999", "");
                        return true;
                    } else {
                        WxPayParams wxPayParams = new WxPayParams();

                        for (String param : params) {
                            if (param.contains("appid")) {
                                wxPayParams.setAppId(param.replace("appid", "").replace("=", ""));
                            } else if (param.contains("noncestr")) {
                                wxPayParams.setNonceStr(param.replace("noncestr", "").replace("=", ""));
                            } else if (param.contains("partnerid")) {
                                wxPayParams.setPartnerId(param.replace("partnerid", "").replace("=", ""));
                            } else if (param.contains("prepayid")) {
                                wxPayParams.setPrepayId(param.replace("prepayid", "").replace("=", ""));
                            } else if (param.contains("sign")) {
                                wxPayParams.setSign(param.replace("sign", "").replace("=", ""));
                            } else if (param.contains("timestamp")) {
                                wxPayParams.setTimeStamp(param.replace("timestamp", "").replace("=", ""));
                            }
                        }

                        // Every field, including the package value read from WxPayParams, must be
                        // non-empty before WeChat is called. Otherwise 5401 ends the payment.
                        if (!TextUtils.isEmpty(wxPayParams.getAppId()) && !TextUtils.isEmpty(wxPayParams.getPackageValue()) && !TextUtils.isEmpty(wxPayParams.getNonceStr()) && !TextUtils.isEmpty(wxPayParams.getPartnerId()) && !TextUtils.isEmpty(wxPayParams.getTimeStamp()) && !TextUtils.isEmpty(wxPayParams.getPrepayId()) && !TextUtils.isEmpty(wxPayParams.getSign())) {
                            return PaymentActivity.this.launchWechatPay(wxPayParams);
                        } else {
                            PaymentActivity.this.onFailure("微信支付失败", 5401, "quickpay_wechat", "-9999", "");
                            return true;
                        }
                    }
                } else if (url.startsWith("http://quickpay_paypal/")) {
                    PaymentActivity.this.isHeepayFlow = false;
                    PaymentActivity.this.heepayWeixinLaunched = false;
                    PaymentActivity.this.isWechatH5Flow = false;
                    PaymentActivity.this.wechatH5Launched = false;
                    PaymentActivity.this.notifyOnDestroy = false;
                    String paypalQuery = url.replace("http://quickpay_paypal/", "");
                    String[] paypalParams = paypalQuery.split("&");
                    if (paypalParams.length == 0) {
                        PaymentActivity.this.onFailure("paypal支付失败", 6006, "quick_paypal", "-9999", "");
                        return true;
                    } else {
                        // PayPal parts go to LoadingHelper.handlePaypal, whose return value goes
                        // back to the WebView.
                        return PaymentActivity.this.handlePaypalUrl(paypalParams);
                    }
                } else if (url.startsWith("http://quickpay_alipay/?")) {
                    PaymentActivity.this.isHeepayFlow = false;
                    PaymentActivity.this.heepayWeixinLaunched = false;
                    PaymentActivity.this.isWechatH5Flow = false;
                    PaymentActivity.this.wechatH5Launched = false;
                    PaymentActivity.this.notifyOnDestroy = false;
                    query = url.replace("http://quickpay_alipay/?", "");
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        int length = query.length();
                        int lastSlash = query.lastIndexOf('/');
                        // drop a trailing '/'
                        if (length == lastSlash + 1) {
                            query = query.substring(0, length - 1);
                        }
                    }

                    byte[] decoded = Base64.decode(query, Base64.DEFAULT);
                    // query is reset before decoding, so a failed UTF-8 conversion leaves it empty
                    // and ends the payment with 5501.
                    query = "";

                    try {
                        query = new String(decoded, "UTF-8");
                    } catch (Exception ignored) {
                    }

                    if (TextUtils.isEmpty(query)) {
                        PaymentActivity.this.onFailure("支付宝交易失败", 5501, "quickpay_alipay", "-9999", "");
                        return true;
                    } else {
                        // onAlipay returns true at once. The Alipay result comes later through
                        // handler.
                        return PaymentActivity.this.onAlipay(query);
                    }
                } else if (url.startsWith("http://quickpay_heepay/")) {
                    PaymentActivity.this.isHeepayFlow = true;
                    PaymentActivity.this.heepayWeixinLaunched = false;
                    PaymentActivity.this.isWechatH5Flow = false;
                    PaymentActivity.this.wechatH5Launched = false;
                    query = url.replace("http://quickpay_heepay/", "");
                    params = query.split("&");
                    if (params.length == 0) {
                        PaymentActivity.this.onFailure("微信支付失败", 7101, "quickpay_heepay", "-9999", "");
                        return true;
                    } else {
                        PaymentActivity.this.heepayParams = new HeepayParams();

                        for (String param : params) {
                            if (param.contains("version")) {
                                PaymentActivity.this.heepayParams.setVersion(param.replace("version", "").replace("=", ""));
                            } else if (param.contains("agent_id")) {
                                PaymentActivity.this.heepayParams.setAgentId(param.replace("agent_id", "").replace("=", ""));
                            } else if (param.contains("agent_bill_id")) {
                                PaymentActivity.this.heepayParams.setAgentBillId(param.replace("agent_bill_id", "").replace("=", ""));
                            } else if (param.contains("agent_bill_time")) {
                                PaymentActivity.this.heepayParams.setAgentBillTime(param.replace("agent_bill_time", "").replace("=", ""));
                            }
                        }

                        if (!TextUtils.isEmpty(PaymentActivity.this.heepayParams.getVersion()) && !TextUtils.isEmpty(PaymentActivity.this.heepayParams.getAgentBillId()) && !TextUtils.isEmpty(PaymentActivity.this.heepayParams.getAgentBillTime()) && !TextUtils.isEmpty(PaymentActivity.this.heepayParams.getAgentId())) {
                            view.loadUrl("https://pay.heepay.com/Payment/Index.aspx?" + query);
                            return true;
                        } else {
                            PaymentActivity.this.onFailure("微信支付失败", 7201, "quickpay_heepay", "-9999", "");
                            return true;
                        }
                    }
                } else {
                    String h5Query;
                    if (!url.startsWith("http://quickpay_wechath5/") && !url.startsWith("http://quickpay_wechatH5/")) {
                        // A weixin: link opens WeChat through a VIEW intent once per Heepay or H5
                        // flow, and the launched flag makes onResume check the status on return.
                        // Outside those flows, or after the first launch, the link is only
                        // swallowed. A missing handler ends the payment with 7003.
                        if (url.startsWith("weixin:")) {
                            try {
                                if (PaymentActivity.this.isHeepayFlow && !PaymentActivity.this.heepayWeixinLaunched) {
                                    PaymentActivity.this.heepayWeixinLaunched = true;
                                    Intent weixinIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                    PaymentActivity.this.startActivity(weixinIntent);
                                } else if (PaymentActivity.this.isWechatH5Flow && !PaymentActivity.this.wechatH5Launched) {
                                    PaymentActivity.this.wechatH5Launched = true;
                                    Intent weixinIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                    PaymentActivity.this.startActivity(weixinIntent);
                                }
                            } catch (ActivityNotFoundException e) {
                                ToastUtils.show(PaymentActivity.this, "请检查是否安装新版客户端");
                                PaymentActivity.this.onWeiPayFailure("请检查是否安装新版客户端", 7003, "-9999", "");
                            }

                            return true;
                        } else {
                            // Any other URL keeps the WebViewClient default.
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    } else {
                        // H5 WeChat accepts both prefix spellings and sets the flow flag, so a
                        // later weixin: link opens WeChat.
                        PaymentActivity.this.isHeepayFlow = false;
                        PaymentActivity.this.heepayWeixinLaunched = false;
                        PaymentActivity.this.isWechatH5Flow = true;
                        PaymentActivity.this.wechatH5Launched = false;
                        PaymentActivity.this.notifyOnDestroy = false;
                        h5Query = "";
                        if (url.startsWith("http://quickpay_wechatH5/")) {
                            h5Query = url.replace("http://quickpay_wechatH5/", "");
                        } else {
                            h5Query = url.replace("http://quickpay_wechath5/", "");
                        }

                        if (!h5Query.contains("mweb_url")) {
                            PaymentActivity.this.onFailure("微信支付失败", 7301, "quickpay_wechath5", "-9999", "");
                            return true;
                        } else {
                            try {
                                String regex = "appid=(.*?)&|device_info=(.*?)&|mch_id=(.*?)&";
                                Pattern pattern = Pattern.compile(regex);
                                Matcher matcher = pattern.matcher(h5Query);
                                h5Query = matcher.replaceAll("");
                                h5Query = h5Query.replace("mweb_url=", "");
                                h5Query = URLDecoder.decode(h5Query, "UTF-8");
                                String release = Build.VERSION.RELEASE;
                                // Android 4.4 redirects through an HTML page loaded with that base
                                // URL. Other versions load the link with a Referer header of the
                                // same URL.
                                if (!TextUtils.isEmpty(release) && release.startsWith("4.4")) {
                                    String html = "<script>window.location.href=\"" + h5Query + "\";</script>";
                                    view.loadDataWithBaseURL("http://wechat-h5.example", html, "text/html", "utf-8", null);
                                } else {
                                    HashMap headers = new HashMap();
                                    headers.put("Referer", "http://wechat-h5.example");
                                    view.loadUrl(h5Query, headers);
                                }
                            } catch (Exception e) {
                                LogUtils.printExceptionStackTrace(e);
                                PaymentActivity.this.onFailure("微信支付失败", 7401, "quickpay_wechath5", "-9999", "");
                            }

                            return true;
                        }
                    }
                }
            }
        });
    }

    private boolean handlePaypalUrl(String[] params) {
        return LoadingHelper.handlePaypal(params, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.reloadOnRestart && !this.wxResultReceived) {
            this.webView.reload();
            this.reloadOnRestart = false;
        }

    }

    /**
     * The channel is "quickpay_heepay" or "quickpay_wechath5" depending on the flow. It is empty
     * when neither flag is set, as after onResume cleared them.
     */
    public void onWeiPaySuccess() {
        String channel = "";
        if (this.isHeepayFlow) {
            channel = "quickpay_heepay";
        } else if (this.isWechatH5Flow) {
            channel = "quickpay_wechath5";
        }

        ActivityLauncher.pidResults.put(this.callingPid, "{result:1,out_trade_no:" + this.outTradeNo + ",bs_trade_no:" + this.bsTradeNo + "}");
        this.payReporter.reportPay(0, this.money, this.username, this.role, this.gameMoney, this.bsTradeNo, this.outTradeNo, this.itemName, 9000, this.orderSign, "", channel, "", "-9999");
        this.finishAfterDelay();
    }

    public void onWeiPayFailure(String message, int code, String errorCode, String errorMessage) {
        // Example: with wxRetryCount 2, status "0" requeries twice, and a third 7002 stores
        // error_code 1000. A final 7004 keeps code 7004; every other code stores 1000.
        if ((code == 7002 || code == 7004) && this.wxRetryCount > 0) {
            --this.wxRetryCount;
            this.queryWeiPayResult();
        } else {
            if (code == 7004) {
                ActivityLauncher.pidResults.put(this.callingPid, "{result:-1,error_code:7004,error_msg:" + message + "}");
            } else {
                ActivityLauncher.pidResults.put(this.callingPid, "{result:-1,error_code:1000,error_msg:" + message + "}");
            }

            this.payReporter.reportPay(1, this.money, this.username, this.role, this.gameMoney, this.bsTradeNo, this.outTradeNo, this.itemName, code, this.orderSign, message, "", errorMessage, errorCode);
            this.finishAfterDelay();
        }

    }

    /**
     * Shows progress for 1500 ms on the main looper, then runs finishPayment.
     */
    private void finishAfterDelay() {
        ProgressUtils.show(this.context, null, "数据发送中，请稍候...", true, false);
        (new Handler(this.getMainLooper())).postDelayed(new Runnable() {
            public void run() {
                ProgressUtils.dismiss();
                PaymentActivity.this.finishPayment();
            }
        }, 1500L);
    }

    /**
     * Returns true so shouldOverrideUrlLoading can pass it on as handled.
     */
    public boolean onSuccess(String channel) {
        ActivityLauncher.pidResults.put(this.callingPid, "{result:1,out_trade_no:" + this.outTradeNo + ",bs_trade_no:" + this.bsTradeNo + "}");
        this.payReporter.reportPay(0, this.money, this.username, this.role, this.gameMoney, this.bsTradeNo, this.outTradeNo, this.itemName, 9000, this.orderSign, "", channel, "", "-9999");
        this.finishPayment();
        return true;
    }

    /**
     * 7004 requeries through queryPayStatus(retryTarget) while failRetryCount lasts, and stores
     * nothing yet. Otherwise only 7005 keeps its own code. Every other code, including 7004 once
     * retries run out, is stored as error_code 1000 and reported with its real code.
     */
    public boolean onFailure(String message, int code, String channel, String errorCode, String errorMessage) {
        if (code == 7004 && this.failRetryCount > 0) {
            --this.failRetryCount;
            this.queryPayStatus(this.retryTarget);
        } else {
            if (code == 7005) {
                ActivityLauncher.pidResults.put(this.callingPid, "{result:-1,error_code:7005,error_msg:" + message + "}");
            } else {
                ActivityLauncher.pidResults.put(this.callingPid, "{result:-1,error_code:1000,error_msg:" + message + "}");
            }

            this.payReporter.reportPay(1, this.money, this.username, this.role, this.gameMoney, this.bsTradeNo, this.outTradeNo, this.itemName, code, this.orderSign, message, channel, errorMessage, errorCode);
            this.finishPayment();
        }

        return true;
    }

    /**
     * Like onSuccess, but reports through reportPayResult with the given sign and outside trade
     * number.
     */
    public boolean onSuccessWithThirdTradeNo(String sign, String thirdTradeNo) {
        ActivityLauncher.pidResults.put(this.callingPid, "{result:1,out_trade_no:" + this.outTradeNo + ",bs_trade_no:" + this.bsTradeNo + "}");
        this.payReporter.reportPayResult(0, this.money, this.username, this.role, this.gameMoney, thirdTradeNo, this.outTradeNo, this.itemName, 9000, sign, "", "", "-9999");
        this.finishPayment();
        return true;
    }

    /**
     * Always stores error_code 1000 and reports through reportPayResult with the outside trade
     * number.
     */
    public boolean onFailureWithThirdTradeNo(String message, int code, String errorCode, String thirdPartyTradeNo, String errorMessage) {
        ActivityLauncher.pidResults.put(this.callingPid, "{result:-1,error_code:1000,error_msg:" + message + "}");
        this.payReporter.reportPayResult(1, this.money, this.username, this.role, this.gameMoney, this.bsTradeNo, this.outTradeNo, this.itemName, code, errorCode, message, thirdPartyTradeNo, errorMessage);
        this.finishPayment();
        return true;
    }

    /**
     * Stores the app id in SdkConfig, reuses or creates the WeChat API, and sends a PayReq with
     * packageValue "Sign=WXPay". A missing or too old WeChat only shows a toast and leaves the
     * page open. True is returned in every case, so the WebView stops the load.
     */
    private boolean launchWechatPay(WxPayParams wxPayParams) {
        try {
            SdkConfig.wxAppId = wxPayParams.getAppId();
            if (this.wxApi == null) {
                this.wxApi = WXAPIFactory.createWXAPI(this, wxPayParams.getAppId());
                this.wxApi.registerApp(wxPayParams.getAppId());
            }

            if (!this.wxApi.isWXAppInstalled()) {
                Toast.makeText(this, "未安装微信无法进行微信支付", Toast.LENGTH_SHORT).show();
                return true;
            }

            if (!this.wxApi.isWXAppSupportAPI()) {
                Toast.makeText(this, "您的微信版本不支持微信支付", Toast.LENGTH_SHORT).show();
                return true;
            }

            PayReq payReq = new PayReq();
            payReq.appId = wxPayParams.getAppId();
            payReq.partnerId = wxPayParams.getPartnerId();
            payReq.prepayId = wxPayParams.getPrepayId();
            payReq.nonceStr = wxPayParams.getNonceStr();
            payReq.timeStamp = wxPayParams.getTimeStamp();
            payReq.packageValue = "Sign=WXPay";
            payReq.sign = wxPayParams.getSign();
            this.wxApi.sendReq(payReq);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        return true;
    }

    /**
     * payV2 blocks, so it runs on a new thread. Its map goes to handler as RQF_PAY; a null map
     * becomes an empty one, which then fails the "9000" check. Any throwable ends the payment with
     * 10009 on the main thread.
     */
    public boolean onAlipay(final String payInfo) {
        (new Thread() {
            @Override
            public void run() {
                try {
                    PayTask payTask = new PayTask((Activity) PaymentActivity.this.context);
                    Map payResult = payTask.payV2(payInfo, true);
                    if (payResult == null) {
                        payResult = new HashMap();
                    }

                    Message message = new Message();
                    message.what = RQF_PAY;
                    message.obj = payResult;
                    PaymentActivity.this.handler.sendMessage(message);
                } catch (final Throwable e) {
                    PaymentActivity.this.handler.post(new Runnable() {
                        public void run() {
                            PaymentActivity.this.onFailure("支付宝内部异常", 10009, "quickpay_alipay", "-9999", e.getMessage());
                        }
                    });
                }

            }
        }).start();
        return true;
    }

    /**
     * Density switch: LOW gives CLOSE with size 20, MEDIUM gives MEDIUM with 20, and HIGH gives
     * FAR with 16. XHIGH falls through to the default, MEDIUM with 16, like any other density.
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void configureWebSettings() {
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = null;
        int fontSize = 16;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                fontSize = 20;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                fontSize = 20;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                fontSize = 16;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                fontSize = 16;
            default:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        }

        settings.setDefaultZoom(zoomDensity);
        settings.setDefaultFontSize(fontSize);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // 2097152 bytes is 2 × 1024 × 1024.
        settings.setAppCacheMaxSize(2097152L);
        settings.setAppCachePath(this.context.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        // File access is off and caching is disabled, with the cache cleared below, so each
        // payment page loads from the network.
        settings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setPluginState(WebSettings.PluginState.OFF);
        settings.setDefaultTextEncodingName("UTF-8");
        this.webView.setLongClickable(true);
        this.webView.setScrollbarFadingEnabled(true);
        this.webView.setDrawingCacheEnabled(true);
        this.webView.clearCache(true);
        this.webView.requestFocus();
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.setHorizontalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            this.webView.removeJavascriptInterface("accessibility");
            this.webView.removeJavascriptInterface("accessibilityTraversal");
        }

    }

    /**
     * OK ends the payment as a user cancel (6001). The cancel button only closes the dialog.
     */
    public void showQuitConfirmDialog() {
        AlertDialog.Builder quitDialogBuilder = new AlertDialog.Builder(this.context);
        quitDialogBuilder.setIcon(AppContextHolder.drawable.dialog_icon);
        quitDialogBuilder.setTitle("提示");
        quitDialogBuilder.setMessage("交易尚未完成，确定放弃？");
        quitDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PaymentActivity.this.onFailure("用户取消交易", 6001, "", "-9999", "");
            }
        });
        quitDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        quitDialogBuilder.show();
    }

    public void showLoadingView() {
        this.loadingLayout.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingView() {
        this.loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Wakes the caller waiting on this pid's lock in ActivityLauncher.pidLocks. Each caller here
     * stores its result in pidResults first, so the woken side finds it. If no lock is stored, the
     * synchronized block throws, the exception is logged, the WebView cleanup is skipped, and the
     * screen still finishes.
     */
    protected void finishPayment() {
        Integer lock = (Integer) ActivityLauncher.pidLocks.get(this.callingPid);
        // notifyOnDestroy is cleared first, so onDestroy adds no cancel after this result.
        this.notifyOnDestroy = false;

        try {
            // wake the caller waiting for this payment's result
            synchronized (lock) {
                lock.notifyAll();
            }

            if (this.webView != null) {
                if (this.webView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) this.webView.getParent();
                    parent.removeView(this.webView);
                }

                this.webView.removeAllViews();
                this.webView.destroy();
                this.webView = null;
            }

            this.webViewReleased = true;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Captcha answer: result 3002 with a model resubmits the order with it. 3002 with a null
        // model fails with 6011, 3002 without data with 6021, and any other result code, such as
        // back, with 6031.
        if (requestCode == CaptchaWebActivity.REQUEST_CODE) {
            isPayCaptcha = false;
            if (resultCode == CaptchaWebActivity.RESULT_CAPTCHA) {
                if (null != data) {
                    CaptchModel captchModel = null;
                    String typeJson = "";

                    try {
                        captchModel = (CaptchModel) data.getSerializableExtra("capthc_model");
                        typeJson = data.getStringExtra("type_json");
                    } catch (Throwable e) {
                        // An extra of the wrong type lands here with 6041.
                        this.onFailure("用户取消支付", 6041, "", "-9999", typeJson);
                        this.payReporter.reportPay(1, this.money, this.username, this.role, this.gameMoney, this.bsTradeNo, this.outTradeNo, this.itemName, 6041, this.orderSign, typeJson, "", e.getMessage(), "");
                    }

                    if (null != captchModel) {
                        ProgressUtils.show(this.context, null, "数据发送中，请稍候...", true, false);
                        // orderId was cleared when the captcha opened, so this submit passes the
                        // reopen check.
                        this.submitPayOrder(captchModel);
                        this.payReporter.reportPay(0, this.money, this.username, this.role, this.gameMoney, this.bsTradeNo, this.outTradeNo, this.itemName, 9999, this.orderSign, "captchModel_not_null", "", "", "");
                    } else {
                        this.onFailure("用户取消支付", 6011, "", "-9999", typeJson);
                        this.payReporter.reportPay(1, this.money, this.username, this.role, this.gameMoney, this.bsTradeNo, this.outTradeNo, this.itemName, 6011, this.orderSign, typeJson, "", "", "");
                    }
                } else {
                    this.onFailure("用户取消支付", 6021, "", "-9999", "");
                    this.payReporter.reportPay(1, this.money, this.username, this.role, this.gameMoney, this.bsTradeNo, this.outTradeNo, this.itemName, 6021, this.orderSign, "", "", "", "");
                }
            } else {
                this.onFailure("用户取消支付", 6031, "", "-9999", "");
                this.payReporter.reportPay(1, this.money, this.username, this.role, this.gameMoney, this.bsTradeNo, this.outTradeNo, this.itemName, 6031, this.orderSign, "", "", "", "");
            }
        } else {
            // Other request codes go to LoadingHelper with the encoded pay URL and the request id.
            LoadingHelper.onActivityResult(this.encodedParams, this, requestCode, resultCode, data, this.requestId);
        }

    }

    @Override
    protected void onDestroy() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        // The WebView field is already null here when finishPayment released it.
        if (this.webView != null) {
            this.webView.setWebChromeClient(null);
            this.webView.destroy();
        }

        try {
            // unregisterReceiver throws if the receiver was never registered, as when onCreate
            // finished early; that is ignored.
            if (null != this.payResultReceiver) {
                this.unregisterReceiver(this.payResultReceiver);
            }
        } catch (Throwable ignored) {
        }

        try {
            LoadingHelper.release(this);
        } catch (Throwable ignored) {
        }

        // This is still set when no path finished the payment or handed it on, e.g. when the
        // screen is destroyed mid-payment. The caller then gets a 6001 cancel.
        if (this.notifyOnDestroy) {
            this.onFailure("用户取消交易", 6001, "", "-9999", "activity_kill");
        }

        super.onDestroy();
    }

    protected void startCaptchaVerification(final boolean flag) {
        ProgressUtils.show(this.context, null, "数据发送中，请稍候...", true, false);
        // Asks for a captcha of type 2. A bundle with "captchResult" opens CaptchaWebActivity; a
        // null bundle or a failure ends with 2001.
        DynamicLoader.windowHelper.requestCaptcha(2, new SimpleTaskCallBackListener(this.context) {
            @Override
            public void onSuccess(Bundle bundle) {
                if (null != bundle) {
                    PaymentActivity.isPayCaptcha = true;
                    // The reopen guard is cleared so the order can be submitted again with the
                    // solved captcha.
                    PaymentActivity.orderId = "";
                    CaptchaInfo captchaInfo = bundle.getParcelable("captchResult");
                    CaptchaWebActivity.goWebActivity(PaymentActivity.this, captchaInfo, flag, 2);
                    PaymentActivity.this.payReporter.reportPay(0, PaymentActivity.this.money, PaymentActivity.this.username, PaymentActivity.this.role, PaymentActivity.this.gameMoney, PaymentActivity.this.bsTradeNo, PaymentActivity.this.outTradeNo, PaymentActivity.this.itemName, 9999, PaymentActivity.this.orderSign, "doGetStartCaptcha_success", "", "", "");
                } else {
                    PaymentActivity.this.payReporter.reportPay(1, PaymentActivity.this.money, PaymentActivity.this.username, PaymentActivity.this.role, PaymentActivity.this.gameMoney, PaymentActivity.this.bsTradeNo, PaymentActivity.this.outTradeNo, PaymentActivity.this.itemName, 9998, PaymentActivity.this.orderSign, "doGetStartCaptcha_bundle_is_null", "", "", "");
                    PaymentActivity.this.finishWithSystemError();
                }

                ProgressUtils.dismiss();
            }

            @Override
            public void onFailed(Bundle bundle) {
                ProgressUtils.dismiss();

                try {
                    int code = bundle.getInt("e_code");
                    String message = bundle.getString("message");
                    PaymentActivity.this.payReporter.reportPay(1, PaymentActivity.this.money, PaymentActivity.this.username, PaymentActivity.this.role, PaymentActivity.this.gameMoney, PaymentActivity.this.bsTradeNo, PaymentActivity.this.outTradeNo, PaymentActivity.this.itemName, code, PaymentActivity.this.orderSign, "doGetStartCaptcha_failed", "", message, code + "");
                } catch (Throwable e) {
                    LogUtils.printThrowableStackTrace(e, true);
                }

                PaymentActivity.this.finishWithSystemError();
            }
        });
    }

    private void finishWithSystemError() {
        // Stores {result:-1,error_code:2001,error_msg:SystemError} and finishes.
        String result = "{result:-1,error_code:2001,error_msg:" + ErrorMessages.getMessage(2001) + "}";
        ActivityLauncher.pidResults.put(this.callingPid, result);
        this.finishPayment();
    }

    /**
     * Reads the WeChat app outcome from a "wei_pay" broadcast. 0 succeeds and -2 fails as a cancel
     * with 1001. -1 and -3 are reported and then checked with the server through
     * queryPayStatus(1); any other value fails with 1001.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        public ReceiveBroadCast() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle resultExtras = intent.getExtras();
            if (resultExtras != null) {
                // Marks that WeChat answered, so onRestart does not reload the page.
                PaymentActivity.this.wxResultReceived = true;
                int result = -10;
                String resultMessage = "";

                try {
                    // A missing result extra is null, and unboxing it throws. The catch keeps -10,
                    // which takes the last branch.
                    result = (Integer) resultExtras.get("wei_pay_result");
                    resultMessage = (String) resultExtras.get("wei_pay_result_message");
                } catch (Throwable ignored) {
                }

                if (result == -2) {
                    PaymentActivity.this.onWeiPayFailure("微信取消支付", 1001, result + "", resultMessage);
                } else if (result == -1) {
                    PaymentActivity.this.payReporter.reportPay(1, PaymentActivity.this.money, PaymentActivity.this.username, PaymentActivity.this.role, PaymentActivity.this.gameMoney, PaymentActivity.this.bsTradeNo, PaymentActivity.this.outTradeNo, PaymentActivity.this.itemName, 1001, PaymentActivity.this.orderSign, "微信支付失败", "", resultMessage, result + "");
                    PaymentActivity.this.retryTarget = 1;
                    PaymentActivity.this.queryPayStatus(1);
                } else if (result == -3) {
                    PaymentActivity.this.payReporter.reportPay(1, PaymentActivity.this.money, PaymentActivity.this.username, PaymentActivity.this.role, PaymentActivity.this.gameMoney, PaymentActivity.this.bsTradeNo, PaymentActivity.this.outTradeNo, PaymentActivity.this.itemName, 1001, PaymentActivity.this.orderSign, "微信支付出现未知错误", "", resultMessage, result + "");
                    PaymentActivity.this.retryTarget = 1;
                    PaymentActivity.this.queryPayStatus(1);
                } else if (result == 0) {
                    PaymentActivity.this.onWeiPaySuccess();
                } else {
                    PaymentActivity.this.onWeiPayFailure("微信支付未知错误", 1001, result + "", resultMessage);
                }

            }
        }
    }
}
