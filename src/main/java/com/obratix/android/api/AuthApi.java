/*
 * Declares the server calls reached through DynamicLoader.authApi. They block on the network, so
 * the callers shown run them on worker threads (ScreenResults.background, ActivateRetryTask).
 * Login-style calls return an ObraTixAuth whose mMid, mAccessKey and expiry strings the screens
 * copy into the saved user.
 */
package com.obratix.android.api;

import android.app.Activity;
import android.content.Context;

import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaInfo;
import com.obratix.android.model.Notice;
import com.obratix.android.model.RsaKey;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The SDK's server calls; built in (DefaultAuthApi) or loaded from DExt.jar. A non-zero code comes
 * out as ObraTixExceptionCode.
 */
public interface AuthApi {

    /**
     * ActivateRetryTask counts a normal return as success and only then stores its activate flag.
     */
    void activate(Context context) throws ObraTixExceptionCode, HttpException, IOException;

    void createRole(Context context, String serverInfo, String roleInfo)
            throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * reportZone and submitOrder declare only ObraTixExceptionCode, so an implementation has to
     * turn network failures into that or an unchecked exception.
     */
    void reportZone(Activity activity, String uid, String accessToken, String gameId, String serverId,
            String roleId, String zoneId) throws ObraTixExceptionCode;

    String[] submitOrder(Context context, String accessToken, String requestUid, String uid, String username,
            String role, String outTradeNo, String money, String gameMoney, String itemName, String itemDesc,
            String extensionInfo, String notifyUrl, String orderSign, CaptchModel captcha)
            throws ObraTixExceptionCode;

    String queryOrderStatus(Context context, String uid, String orderNo, String requestId)
            throws IOException, HttpException, ObraTixExceptionCode;

    Notice getNotice(Context context) throws ObraTixExceptionCode, HttpException, IOException;

    RsaKey getRsa(Context context) throws ObraTixExceptionCode, HttpException, IOException;

    ObraTixAuth login(Context context, RsaKey key, String username, String password)
            throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * showLimit passes an auth holding just mMid and mAccessKey and reads tour_limit_message from
     * the returned object.
     */
    ObraTixAuth myInfo(Context context, ObraTixAuth auth) throws ObraTixExceptionCode, HttpException, IOException;

    String register(Context context, String username, String password)
            throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * TouristActivity follows this with myInfo on the same auth before saving the tourist.
     */
    ObraTixAuth touristLogin(Context context) throws ObraTixExceptionCode, HttpException, IOException;

    /**
     * WelcomeActivity reads mAccessKey, mExpires and mLongExpires of the result as the renewed
     * session; a throw makes it sign the account out.
     */
    ObraTixAuth renew(Context context, String uid, String accessToken)
            throws ObraTixExceptionCode, HttpException, IOException;

    void touristBind(Context context, String uid, String accessToken, String username, String password)
            throws ObraTixExceptionCode, HttpException, IOException;

    CaptchaInfo startCaptcha(Context context, int scene) throws ObraTixExceptionCode, HttpException, IOException;

    int verifyPaypalOrder(Context context, String encodedParams, String paymentId, String requestId)
            throws ObraTixExceptionCode, HttpException, IOException;
}
