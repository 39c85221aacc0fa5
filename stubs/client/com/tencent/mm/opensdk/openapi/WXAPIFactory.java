/*
 * Stand-in for the WeChat Open SDK's WXAPIFactory, which a host app would bring with the WeChat
 * SDK. WeChat is not installed unless a test's own call to setInstalled(true) says it is; every
 * request passed to sendReq is recorded in sentRequests. Nothing is ever paid here: a payment's
 * outcome reaches the SDK only through the "wei_pay" broadcast a test sends itself.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

    private static volatile boolean installed;
    /** The requests passed to sendReq, oldest first. */
    public static final List<PayReq> sentRequests = new ArrayList<PayReq>();

    private WXAPIFactory() {
    }

    /** Test hook: whether the WeChat app counts as installed (and supporting pay). */
    public static void setInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return installed;
            }

            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return installed;
            }

            @Override
            public boolean sendReq(PayReq req) {
                synchronized (sentRequests) {
                    sentRequests.add(req);
                }
                return installed;
            }
        };
    }
}
