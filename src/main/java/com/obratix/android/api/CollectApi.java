/*
 * Builds event reports and hands each to a reporter task started against the collect URL. Each
 * reportX packs its arguments into a small args object that also points back to this instance, so
 * the reporter can reach the shared params. reportLoad is the exception, carrying only a context
 * and a ready map. The constructor chosen decides which shared fields exist, and setRequestId adds
 * one more through the same task mechanism.
 */
package com.obratix.android.api;

import android.content.Context;
import android.net.Uri;

import com.obratix.android.model.ActionCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The event reports ("broadcasts") sent to the collect URL. The constructor's values go into params,
 * which every report made through this instance sends, together with the report's own fields.
 * Each report runs in the background; a failed one is cached by HttpManager for CollectApi2.
 */
public class CollectApi {

    public Context context;
    /**
     * Insertion-ordered: iteration yields the constructor's keys first, then request_id once
     * setRequestId's task has run; a later put for an existing key replaces its value in place.
     */
    public LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public CollectApi(Context context) {
        this.context = context;
    }

    public CollectApi(Context context, String uid) {
        this(context);
        // ScreenResults.report passes "" here when the call returned no auth; appendParams keeps
        // an empty value and drops only null.
        params.put("uid", uid);
    }

    public CollectApi(Context context, String channel, String version, String packageVersion) {
        this(context);
        params.put("channel", channel);
        params.put("version", version);
        params.put("package_version", packageVersion);
    }

    public CollectApi(Context context, String serverId, String merchantId, String appId, String uid,
                      String mode, String version, String channel, String type) {
        // Eight shared fields in this order; a null among them is one appendParams would skip.
        this(context);
        params.put("server_id", serverId);
        params.put("merchant_id", merchantId);
        params.put("app_id", appId);
        params.put("uid", uid);
        params.put("mode", mode);
        params.put("version", version);
        params.put("channel", channel);
        params.put("type", type);
    }

    /** Appends each entry as a query parameter; entries with a null value are left out. */
    public static void appendParams(Map<String, String> params, Uri.Builder builder) {
        // Example: {uid="", res=null} appends only "uid="; Uri.Builder encodes keys and values
        // itself, so they are passed raw.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (null == entry.getKey() || null == entry.getValue()) {
                continue;
            }
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
    }

    private static void send(RequestTask task) {
        // The collect URL is read at send time, so setCollectBaseUrl affects every report sent
        // after it.
        task.start(ApiConfig.getInstance().getCollectUrl());
    }

    /** Sent with every later report of this instance. */
    public void setRequestId(final String requestId) {
        // The reporters write params on the report thread, so the put is queued there too.
        new RequestTask() {
            @Override
            public Object execute(String url) {
                return params.put("request_id", requestId);
            }
        }.start(null);
    }

    /** Fills the fields the three "pay" reports share. */
    private <T extends PayArgsBase> T payArgs(T args, int res, String totalFee, String gameMoney,
                                              String rechargeOrderNo, String outTradeNo, String subject,
                                              int code, String message) {
        args.collectApi = this;
        args.res = res;
        args.totalFee = totalFee;
        args.gameMoney = gameMoney;
        args.rechargeOrderNo = rechargeOrderNo;
        args.outTradeNo = outTradeNo;
        args.subject = subject;
        args.code = code;
        args.message = message;
        return args;
    }

    public void reportPay(int res, String totalFee, String username, String role, String gameMoney,
                          String rechargeOrderNo, String outTradeNo, String subject, int code,
                          String orderSign, String message, String payMethod, String originMessage,
                          String originCode) {
        PayArgs args = payArgs(new PayArgs(), res, totalFee, gameMoney, rechargeOrderNo, outTradeNo, subject,
                code, message);
        args.orderSign = orderSign;
        args.payMethod = payMethod;
        args.originMessage = originMessage;
        args.originCode = originCode;
        send(new PayReporter(args));
    }

    public void reportPayDetail(int res, String totalFee, String username, String role, String gameMoney,
                                String rechargeOrderNo, String outTradeNo, String subject, int code,
                                String externalUid, String message) {
        ExternalUidPayArgs args = payArgs(new ExternalUidPayArgs(), res, totalFee, gameMoney, rechargeOrderNo,
                outTradeNo, subject, code, message);
        args.externalUid = externalUid;
        send(new ExternalUidPayReporter(args));
    }

    public void reportPayResult(int res, String totalFee, String username, String role, String gameMoney,
                                String rechargeOrderNo, String outTradeNo, String subject, int code,
                                String paymentId, String message, String originMessage, String originCode) {
        PaymentIdPayArgs args = payArgs(new PaymentIdPayArgs(), res, totalFee, gameMoney, rechargeOrderNo,
                outTradeNo, subject, code, message);
        args.paymentId = paymentId;
        args.originMessage = originMessage;
        args.originCode = originCode;
        send(new PaymentIdPayReporter(args));
    }

    public void reportCreateRole(String serverInfo, String roleInfo, String code) {
        CreateRoleArgs args = new CreateRoleArgs();
        args.collectApi = this;
        args.roleId = roleInfo;
        args.code = code;
        send(new CreateRoleReporter(args));
    }

    /**
     * extras is held by reference in the args rather than copied.
     */
    public void reportPublic(String actionName, Map<String, Object> extras) {
        PublicEventArgs args = new PublicEventArgs();
        args.collectApi = this;
        args.actionName = actionName;
        args.extras = extras;
        send(new PublicEventReporter(args));
    }

    /** Resends a complete cached param map as it is. */
    public void reportLoad(Context context, Map<String, String> params) {
        // Unlike the other reports, these args get no collectApi, so this instance's params and
        // context play no part; only the given context and map are used.
        RawUrlArgs args = new RawUrlArgs();
        args.context = context;
        args.params = params;
        send(new RawUrlReporter(args));
    }

    /**
     * ActivateRetryTask calls this after each attempt with "0" for success and "1" otherwise.
     */
    public void reportActivate(String code) {
        ActivateArgs args = new ActivateArgs();
        args.collectApi = this;
        args.code = code;
        send(new ActivateReporter(args));
    }

    /**
     * res 0 means success; ScreenResults.report then sends code 0 and an empty message, and res 1
     * with the error's code otherwise.
     */
    public void reportLogin(int res, int code, String message) {
        LoginArgs args = new LoginArgs();
        args.collectApi = this;
        args.res = res;
        args.code = code;
        args.message = message;
        send(new LoginReporter(args));
    }

    /**
     * Same fields as reportLogin; ScreenResults.report chooses between the two by its login flag.
     */
    public void reportRegister(int res, int code, String message) {
        RegisterArgs args = new RegisterArgs();
        args.collectApi = this;
        args.res = res;
        args.code = code;
        args.message = message;
        send(new RegisterReporter(args));
    }

    public void reportAntiAddiction(String code, String message) {
        AntiAddictionArgs args = new AntiAddictionArgs();
        args.collectApi = this;
        args.code = code;
        args.message = message;
        send(new AntiAddictionReporter(args));
    }

    public void reportFreeFlow(int code, String message, String sourceUrl, ActionCallback info) {
        FreeFlowArgs args = new FreeFlowArgs();
        args.collectApi = this;
        args.code = code;
        args.message = message;
        args.sourceUrl = sourceUrl;
        args.info = info;
        send(new FreeFlowReporter(args));
    }

    public void reportCheck(String res, String localCheck, String serverCheck, String method, String content) {
        CheckArgs args = new CheckArgs();
        args.collectApi = this;
        args.res = res;
        args.localCheck = localCheck;
        args.serverCheck = serverCheck;
        args.method = method;
        args.content = content;
        send(new CheckReporter(args));
    }

    public void reportWebLoad(String webType, String webUrl, int code, String message) {
        WebLoadArgs args = new WebLoadArgs();
        args.collectApi = this;
        args.webType = webType;
        args.webUrl = webUrl;
        args.code = code;
        args.message = message;
        send(new WebLoadReporter(args));
    }
}
