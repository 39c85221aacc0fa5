/*
 * Calls DefaultAuthApi directly against StubServer, with SdkConfig.appKey set to the server's key.
 * It covers login with an RSA-encrypted password and the download sign check, carrying real-name
 * status through a Parcel, token renewal, how order calls report network failures, and the
 * built-ins DynamicLoader keeps without a dynamic jar. codeOf turns an expected
 * ObraTixExceptionCode into its mCode, so error codes can be compared with assertEquals.
 */
package com.obratix.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;

import com.obratix.android.DynamicLoader;
import com.obratix.android.SdkConstants;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.SdkUtils;

import org.apache.http.HttpException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AuthRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DefaultAuthApiTest {

    private StubServer server;
    private Context context;
    private final DefaultAuthApi api = new DefaultAuthApi();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ApiConfig.getInstance().setApiBaseUrl(server.url());
        SdkConfig.appKey = server.auth.appKey;
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        ApiConfig.getInstance().setApiBaseUrl(ApiConfig.DEFAULT_API_BASE_URL);
    }

    /**
     * Fails the test when the call returns normally; any exception other than ObraTixExceptionCode
     * propagates. The final return 0 is never reached, because fail throws, and exists only since
     * the method must return a value.
     */
    private static int codeOf(ThrowingCall call) throws Exception {
        try {
            call.run();
        } catch (ObraTixExceptionCode e) {
            return e.mCode;
        }
        fail("no ObraTixExceptionCode");
        return 0;
    }

    interface ThrowingCall {
        void run() throws Exception;
    }

    @Test
    public void loginSendsTheRsaEncryptedPasswordAndChecksTheH5PaidDownloadSign() throws Exception {
        server.auth.addUser("alice", "secret1");
        ObraTixAuth auth = api.login(context, api.getRsa(context), "alice", "secret1");
        // The password the server received must not contain the plain text.
        assertFalse(server.received(AuthRoutes.LOGIN).get(0).get("pwd").contains("secret1"));
        // The server's h5_paid_download_sign matches the one made with the same app key only.
        assertEquals(1, auth.h5_paid_download_sameSign);
        // Changing the server's key after the first login makes its sign differ from the one the
        // client builds with SdkConfig.appKey, so sameSign drops to 0.
        server.auth.appKey = "another-app-key";
        assertEquals(0, api.login(context, api.getRsa(context), "alice", "secret1").h5_paid_download_sameSign);

        // The session keeps its real-name status when it is passed on through a Parcel.
        server.auth.verifyRealName("alice");
        // myInfo is fetched after verification so the session carries realname_verified as 1.
        ObraTixAuth verified = api.myInfo(context, auth);
        Parcel parcel = Parcel.obtain();
        verified.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start before reading back what was written.
        parcel.setDataPosition(0);
        ObraTixAuth passed = (ObraTixAuth) ObraTixAuth.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(1, passed.realname_verified);
        assertEquals(verified.mAccessKey, passed.mAccessKey);
    }

    @Test
    public void renewReplacesTheTokenAndRefusesTheOldOne() throws Exception {
        ObraTixAuth tourist = api.touristLogin(context);
        ObraTixAuth renewed = api.renew(context, tourist.mMid, tourist.mAccessKey);
        assertEquals(tourist.mMid, renewed.mMid);
        assertNotEquals(tourist.mAccessKey, renewed.mAccessKey);
        // Renewal invalidates the old token, so a second renew with it is refused with code -15.
        assertEquals(-15, codeOf(() -> api.renew(context, tourist.mMid, tourist.mAccessKey)));
    }

    @Test
    public void orderCallsWrapOrThrowNetworkErrorsAsTheirCallersCatch() throws Exception {
        server.auth.addUser("carol", "pw");
        ObraTixAuth auth = api.login(context, api.getRsa(context), "carol", "pw");
        // order[1] and order[3] are used below as the arguments of the status query.
        String[] order = submit(auth);
        server.up = false;
        // With the server down, submitOrder wraps the failure in ObraTixExceptionCode with
        // CODE_NETWORK, while queryOrderStatus lets HttpException through to its caller.
        assertEquals(ObraTixApi.CODE_NETWORK, codeOf(() -> submit(auth)));
        try {
            api.queryOrderStatus(context, auth.mMid, order[1], order[3]);
            fail();
        } catch (HttpException expected) {
        }
    }

    @Test
    public void loadDynamicSdkKeepsTheBuiltInsWithoutDExtJar() throws Exception {
        // Without a dynamic jar, every DynamicLoader static stays the built-in implementation, and
        // apiManager stays the ApiManager singleton.
        DynamicLoader.loadDynamicSdk(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(DynamicLoader.authApi instanceof DefaultAuthApi);
        assertTrue(DynamicLoader.constants instanceof SdkConstants);
        assertTrue(DynamicLoader.utils instanceof SdkUtils);
        assertSame(ApiManager.getInstance(), DynamicLoader.apiManager);
    }

    /**
     * Submits the same order, with a fixed out-trade number and amount, and a null last argument;
     * the user's mid fills both the uid and the next parameter.
     */
    private String[] submit(ObraTixAuth auth) throws ObraTixExceptionCode {
        return api.submitOrder(context, auth.mAccessKey, auth.mMid, auth.mMid, "user", "role", "out-1", "600",
                "60", "gems", "60 gems", "", "http://game.example/notify", "sig", null);
    }
}
