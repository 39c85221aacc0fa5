package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.api.asynchttp.HttpManager;
import com.obratix.android.buvid.BuvidProvider;
import com.obratix.android.model.ActionCallback;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.SignUtils2;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The free-data calls (the free-data user check and the free URL), and the request plumbing every
 * server call of the api package shares: the common parameters, the signature and the POST.
 */
public class ObraTixApi {

    static final String INIT = "/api/client/init";
    static final String ACTIVATE = "/api/client/activate";
    static final String NOTICE = "/api/client/notice";
    static final String RSA = "/api/client/rsa";
    static final String LOGIN = "/api/client/login";
    static final String TOURIST_LOGIN = "/api/client/login.tourist";
    static final String REGISTER = "/api/client/reg";
    static final String MY_INFO = "/api/client/myinfo";
    static final String RENEW = "/api/client/renew";
    static final String TOURIST_BIND = "/api/client/tourist.bind";
    static final String START_CAPTCHA = "/api/client/start_captcha";
    static final String CREATE_ROLE = "/api/client/create_role";
    static final String NOTIFY_ZONE = "/api/client/notify_zone";
    static final String ORDER_CREATE = "/api/client/order.create";
    static final String ORDER_QUERY = "/api/client/order.query";
    static final String PAYPAL_VERIFY = "/api/client/paypal.verify";
    static final String FREE_DATA = "/api/client/free_data";
    static final String FREE_URL = "/api/client/free_url";

    /** Code of a server call that failed on the network, where the caller takes only ObraTixExceptionCode. */
    public static final int CODE_NETWORK = -10003;

    private ObraTixApi() {
    }

    /** The free URL for encodedUrl (the target URL, URL-encoded). */
    public static ActionCallback requestPayUrl(Context context, String sessionId, String encodedUrl,
            String osVersion, String deviceInfo) throws ObraTixExceptionCode, HttpException, IOException {
        Map<String, String> params = params(context);
        params.put("session_id", str(sessionId));
        params.put("target_url", str(encodedUrl));
        params.put("os_version", str(osVersion));
        params.put("device_info", str(deviceInfo));
        return ObraTixAuth.parseGetFreeUrlResponse(post(FREE_URL, params));
    }

    /** Checks with the server whether this device is a free-data user. */
    public static void checkConfig(Context context) throws ObraTixExceptionCode {
        try {
            ObraTixAuth.parseCheckBiliFreeDataUserResponse(post(FREE_DATA, params(context)));
        } catch (HttpException | IOException e) {
            throw networkError(e);
        }
    }

    /** The parameters every call sends: the game's ids, channel, versions and device id. */
    static Map<String, String> params(Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", str(SdkConfig.appId));
        params.put("game_id", str(SdkConfig.gameId));
        params.put("merchant_id", str(SdkConfig.merchantId));
        params.put("server_id", str(SdkConfig.serverId));
        params.put("channel_id", str(SdkConfig.channel));
        params.put("version", str(SdkConfig.version));
        params.put("sdk_ver", str(SdkConfig.sdkVersion));
        params.put("udid", BuvidProvider.get(context).deviceId);
        return params;
    }

    /** POSTs the params, with a timestamp and their signature, to path under the API base URL. */
    static String post(String path, Map<String, String> params) throws HttpException, IOException {
        params.put("ts", String.valueOf(ApiConfig.currentTime()));
        params.put("sign", SignUtils2.sign(params));
        return HttpManager.post(ApiConfig.getInstance().getApiUrl(path), params);
    }

    static ObraTixExceptionCode networkError(Exception e) {
        ObraTixExceptionCode code = new ObraTixExceptionCode(CODE_NETWORK, e.getMessage(), "NetworkError", null);
        code.initCause(e);
        return code;
    }

    static String str(String value) {
        return value == null ? "" : value;
    }
}
