/*
 * Implements AuthApi by turning each call into one signed POST. params(context) builds the common
 * fields and each method adds its own, with null strings sent as "" through str. post then adds ts
 * and sign and sends the form through HttpManager, and an ObraTixAuth parse method reads the
 * answer; those parse methods are declared to throw ObraTixExceptionCode. Most methods let
 * HttpException and IOException reach the caller, but reportZone and submitOrder wrap them with
 * networkError. login needs an RsaKey that getRsa fetched first.
 */
package com.obratix.android.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.obratix.android.helper.UserHelper;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaInfo;
import com.obratix.android.model.Notice;
import com.obratix.android.model.RsaKey;
import com.obratix.android.model.TouristUserLoader;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserLoader;
import com.obratix.android.model.UserParcelable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.http.HttpException;

import static com.obratix.android.api.ObraTixApi.networkError;
import static com.obratix.android.api.ObraTixApi.params;
import static com.obratix.android.api.ObraTixApi.post;
import static com.obratix.android.api.ObraTixApi.str;

/**
 * The built-in server calls: each one POSTs signed parameters through HttpManager and parses the
 * answer with ObraTixAuth.
 */
public class DefaultAuthApi implements AuthApi {

    @Override
    public void activate(Context context) throws ObraTixExceptionCode, HttpException, IOException {
        // Only the common parameters are sent. The caller gets no value back, so a failed answer
        // reaches it only as a thrown exception.
        new ObraTixAuth().parseActivateResponse(post(ObraTixApi.ACTIVATE, params(context)));
    }

    /** Sent with the saved session: the account's, else the tourist's. */
    @Override
    public void createRole(Context context, String serverInfo, String roleInfo)
            throws ObraTixExceptionCode, HttpException, IOException {
        Map<String, String> params = params(context);
        // The session that signs this request is picked by login state: the saved account if
        // checkIsLogined is true, else the saved tourist. Both branches fill the same two keys, so
        // the server cannot tell which one was used.
        if (UserHelper.getInstance().checkIsLogined(context)) {
            UserParcelable user = new UserLoader(context).load();
            // uid_long goes out as its decimal text. A null access_token becomes "" through str
            // rather than being left out.
            params.put("uid", String.valueOf(user.uid_long));
            params.put("access_key", str(user.access_token));
        } else {
            TouristUserParceable tourist = new TouristUserLoader(context).loadUser();
            params.put("uid", String.valueOf(tourist.uid_long));
            params.put("access_key", str(tourist.access_token));
        }
        params.put("server_info", str(serverInfo));
        params.put("role_info", str(roleInfo));
        // parseVoidResponse gives back no data; the call has succeeded when it returns without
        // throwing.
        ObraTixAuth.parseVoidResponse(post(ObraTixApi.CREATE_ROLE, params));
    }

    @Override
    public void reportZone(Activity activity, String uid, String accessToken, String gameId, String serverId,
            String roleId, String zoneId) throws ObraTixExceptionCode {
        Map<String, String> params = params(activity);
        params.put("uid", str(uid));
        params.put("access_key", str(accessToken));
        params.put("game_id", str(gameId));
        params.put("server_id", str(serverId));
        params.put("role_id", str(roleId));
        params.put("zone_id", str(zoneId));
        // This signature declares only ObraTixExceptionCode, so HTTP and I/O failures are rethrown
        // as code CODE_NETWORK, with the original exception kept as the cause.
        try {
            ObraTixAuth.parseVoidResponse(post(ObraTixApi.NOTIFY_ZONE, params));
        } catch (HttpException | IOException e) {
            throw networkError(e);
        }
    }

    /** {cashier_url, order_no, wx_appid, requestId}; a captcha, when given, goes with the order. */
    @Override
    public String[] submitOrder(Context context, String accessToken, String requestUid, String uid,
            String username, String role, String outTradeNo, String money, String gameMoney, String itemName,
            String itemDesc, String extensionInfo, String notifyUrl, String orderSign, CaptchModel captcha)
            throws ObraTixExceptionCode {
        Map<String, String> params = params(context);
        params.put("access_key", str(accessToken));
        params.put("request_uid", str(requestUid));
        params.put("uid", str(uid));
        params.put("username", str(username));
        params.put("role", str(role));
        params.put("out_trade_no", str(outTradeNo));
        params.put("money", str(money));
        params.put("game_money", str(gameMoney));
        params.put("item_name", str(itemName));
        params.put("item_desc", str(itemDesc));
        params.put("extension_info", str(extensionInfo));
        params.put("notify_url", str(notifyUrl));
        params.put("order_sign", str(orderSign));
        // With no captcha, none of the seven captcha keys is sent at all, not even as empty
        // strings. With a captcha, every key is sent, and null fields become "".
        if (captcha != null) {
            params.put("captcha_type", String.valueOf(captcha.captcha_type));
            params.put("image_token", str(captcha.image_token));
            params.put("captcha", str(captcha.captcha));
            params.put("challenge", str(captcha.challenge));
            params.put("validate", str(captcha.validate));
            params.put("seccode", str(captcha.seccode));
            params.put("gt_user_id", str(captcha.gt_user_id));
        }
        // Same wrapping as reportZone: network failures surface as CODE_NETWORK, and server and
        // parse errors pass through unchanged.
        try {
            return new ObraTixAuth().parseBuildOrderResponse(post(ObraTixApi.ORDER_CREATE, params));
        } catch (HttpException | IOException e) {
            throw networkError(e);
        }
    }

    /** The order's pay_status: "1" paid, "0" unpaid, "2" failed. */
    @Override
    public String queryOrderStatus(Context context, String uid, String orderNo, String requestId)
            throws IOException, HttpException, ObraTixExceptionCode {
        Map<String, String> params = params(context);
        params.put("uid", str(uid));
        params.put("order_no", str(orderNo));
        params.put("requestId", str(requestId));
        return new ObraTixAuth().parseQueryOrderResponse(post(ObraTixApi.ORDER_QUERY, params));
    }

    @Override
    public Notice getNotice(Context context) throws ObraTixExceptionCode, HttpException, IOException {
        return ObraTixAuth.parseGetNoticeResponse(context, post(ObraTixApi.NOTICE, params(context)));
    }

    @Override
    public RsaKey getRsa(Context context) throws ObraTixExceptionCode, HttpException, IOException {
        // parseRSAResponse returns nothing and stores the key in the instance. This throwaway
        // ObraTixAuth exists only to carry mRsa back to the caller.
        ObraTixAuth auth = new ObraTixAuth();
        auth.parseRSAResponse(post(ObraTixApi.RSA, params(context)));
        return auth.mRsa;
    }

    /**
     * Signs in with the password RSA-encrypted (hash + password) under the key from getRsa. An answer
     * with the minors' limit also sends one "anti" report.
     */
    @Override
    public ObraTixAuth login(Context context, RsaKey key, String username, String password)
            throws ObraTixExceptionCode, HttpException, IOException {
        Map<String, String> params = params(context);
        params.put("username", str(username));
        // The key's hash is put in front of the password before encryption, so hash "h1" and
        // password "pw" encrypt the text "h1pw". Either one being null adds nothing, but key
        // itself must not be null.
        params.put("pwd", encrypt(key, str(key.hash) + str(password)));
        // The answer is kept in a local because it is read three times: for the session, the minor
        // status and the minor message.
        String answer = post(ObraTixApi.LOGIN, params);
        ObraTixAuth auth = new ObraTixAuth();
        auth.parseLoginResponse(answer, context);
        // The anti-addiction report is sent only when the status is non-empty. It uses auth.mMid
        // after parseLoginResponse has run on this same answer, so those two calls must stay in
        // this order.
        String minorStatus = auth.parseLoginMinorstatus(answer);
        if (!minorStatus.isEmpty()) {
            new CollectApi(context, auth.mMid).reportAntiAddiction(minorStatus, auth.parseLoginMinorMessage(answer));
        }
        return auth;
    }

    /** Fetches the profile of auth's session and merges it into auth. */
    @Override
    public ObraTixAuth myInfo(Context context, ObraTixAuth auth)
            throws ObraTixExceptionCode, HttpException, IOException {
        Map<String, String> params = params(context);
        params.put("uid", str(auth.mMid));
        params.put("access_key", str(auth.mAccessKey));
        // The profile is parsed into a separate instance. mergeMyInfo decides what of it reaches
        // auth, and the same auth object passed in is returned.
        ObraTixAuth info = new ObraTixAuth();
        info.parseMyInfoResponse(post(ObraTixApi.MY_INFO, params));
        auth.mergeMyInfo(info);
        return auth;
    }

    /** The new account's uid (also stored in the saved user). */
    @Override
    public String register(Context context, String username, String password)
            throws ObraTixExceptionCode, HttpException, IOException {
        Map<String, String> params = params(context);
        params.put("username", str(username));
        params.put("password", str(password));
        return new ObraTixAuth().parseRegisterResponse(context, post(ObraTixApi.REGISTER, params));
    }

    @Override
    public ObraTixAuth touristLogin(Context context) throws ObraTixExceptionCode, HttpException, IOException {
        ObraTixAuth auth = new ObraTixAuth();
        // The context is passed to the parse step together with the answer, as in renew and login.
        auth.parseTouristLoginResponse(post(ObraTixApi.TOURIST_LOGIN, params(context)), context);
        return auth;
    }

    @Override
    public ObraTixAuth renew(Context context, String uid, String accessToken)
            throws ObraTixExceptionCode, HttpException, IOException {
        Map<String, String> params = params(context);
        params.put("uid", str(uid));
        params.put("access_key", str(accessToken));
        ObraTixAuth auth = new ObraTixAuth();
        auth.parseRenewResponse(post(ObraTixApi.RENEW, params), context);
        return auth;
    }

    /** Turns the tourist of this session into an account with the given name and password. */
    @Override
    public void touristBind(Context context, String uid, String accessToken, String username, String password)
            throws ObraTixExceptionCode, HttpException, IOException {
        Map<String, String> params = params(context);
        params.put("uid", str(uid));
        params.put("access_key", str(accessToken));
        params.put("username", str(username));
        params.put("password", str(password));
        ObraTixAuth.parseVoidResponse(post(ObraTixApi.TOURIST_BIND, params));
    }

    @Override
    public CaptchaInfo startCaptcha(Context context, int scene) throws ObraTixExceptionCode, HttpException, IOException {
        Map<String, String> params = params(context);
        // scene is sent as its decimal text, so scene 2 goes out as "2".
        params.put("scene", String.valueOf(scene));
        return ObraTixAuth.parseGetStartCaptchResponse(context, post(ObraTixApi.START_CAPTCHA, params));
    }

    /** paypal_status of the order whose encoded cashier URL is encodedParams. */
    @Override
    public int verifyPaypalOrder(Context context, String encodedParams, String paymentId, String requestId)
            throws ObraTixExceptionCode, HttpException, IOException {
        Map<String, String> params = params(context);
        params.put("params", str(encodedParams));
        params.put("payment_id", str(paymentId));
        params.put("requestId", str(requestId));
        return ObraTixAuth.parseVerifyOrderResponse(post(ObraTixApi.PAYPAL_VERIFY, params));
    }

    /**
     * Decodes key.publicKey from Base64 as an X.509 public key and encrypts text with RSA and
     * PKCS#1 v1.5 padding. That padding limits input to the key length in bytes minus 11: a
     * 2048-bit key has 256 bytes, so at most 245 UTF-8 bytes can be encrypted. Longer text throws
     * inside doFinal.
     */
    static String encrypt(RsaKey key, String text) throws ObraTixExceptionCode {
        try {
            byte[] der = Base64.decode(key.publicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // NO_WRAP keeps the Base64 output on one line, with no newline characters in the form
            // field.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            ObraTixExceptionCode code = new ObraTixExceptionCode(-662, e.getMessage(), "RsaKeyError", null);
            code.initCause(e);
            throw code;
        }
    }
}
