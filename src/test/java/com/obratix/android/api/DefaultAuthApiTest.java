package com.obratix.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obratix.android.DynamicLoader;
import com.obratix.android.SdkConstants;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.helper.WindowHelper;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaInfo;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.SdkUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
    public void registerThenLoginWithTheRsaEncryptedPassword() throws Exception {
        String uid = api.register(context, "alice", "secret1");
        assertEquals(-105, codeOf(() -> api.register(context, "alice", "other")));

        assertEquals(-629, codeOf(() -> api.login(context, api.getRsa(context), "alice", "wrong")));
        ObraTixAuth auth = api.login(context, api.getRsa(context), "alice", "secret1");
        assertEquals(uid, auth.mMid);
        assertFalse(server.received(AuthRoutes.LOGIN).get(1).get("pwd").contains("secret1"));
        // The server's h5_paid_download_sign matches the one made with the same app key.
        assertEquals(1, auth.h5_paid_download_sameSign);

        api.myInfo(context, auth);
        assertEquals("alice", auth.mUName);
        assertTrue(auth.mActivate);
    }

    @Test
    public void h5PaidDownloadSignedWithAnotherKeyDoesNotMatch() throws Exception {
        server.auth.addUser("bob", "pw");
        server.auth.appKey = "another-app-key";
        ObraTixAuth auth = api.login(context, api.getRsa(context), "bob", "pw");
        assertEquals(0, auth.h5_paid_download_sameSign);
    }

    @Test
    public void touristLoginKeepsTheDeviceUidAndRenewReplacesTheToken() throws Exception {
        ObraTixAuth first = api.touristLogin(context);
        ObraTixAuth again = api.touristLogin(context);
        assertEquals(first.mMid, again.mMid);

        ObraTixAuth renewed = api.renew(context, again.mMid, again.mAccessKey);
        assertEquals(again.mMid, renewed.mMid);
        assertNotEquals(again.mAccessKey, renewed.mAccessKey);
        assertEquals(-15, codeOf(() -> api.renew(context, again.mMid, again.mAccessKey)));
    }

    @Test
    public void orderStaysUnpaidUntilMarkedPaid() throws Exception {
        server.auth.addUser("carol", "pw");
        ObraTixAuth auth = api.login(context, api.getRsa(context), "carol", "pw");
        String[] order = submit(auth, null);
        assertTrue(order[0].contains("?"));
        assertEquals("0", api.queryOrderStatus(context, auth.mMid, order[1], order[3]));
        server.auth.markPaid(order[1]);
        assertEquals("1", api.queryOrderStatus(context, auth.mMid, order[1], order[3]));

        auth.mAccessKey = "unknown";
        assertEquals(-15, codeOf(() -> submit(auth, null)));

        server.up = false;
        assertEquals(ObraTixApi.CODE_NETWORK, codeOf(() -> submit(auth, null)));
        try {
            api.queryOrderStatus(context, auth.mMid, order[1], order[3]);
            fail();
        } catch (HttpException expected) {
        }
    }

    @Test
    public void demandedCaptchaIsSolvedWithTheChallengeFromRequestCaptcha() throws Exception {
        server.auth.addUser("dave", "pw");
        ObraTixAuth auth = api.login(context, api.getRsa(context), "dave", "pw");
        server.auth.demandCaptcha(200001);
        assertEquals(200001, codeOf(() -> submit(auth, null)));

        DynamicLoader.authApi = api;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Bundle> got = new AtomicReference<>();
        WindowHelper.getInstance().init(activity)
                .requestCaptcha(2, new SimpleTaskCallBackListener(activity) {
                    @Override
                    public void onSuccess(Bundle result) {
                        got.set(result);
                    }

                    @Override
                    public void onFailed(Bundle result) {
                        fail(result.getString("message"));
                    }
                });
        for (int i = 0; i < 500 && got.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        CaptchaInfo info = got.get().getParcelable("captchResult");
        CaptchModel solved = new CaptchModel();
        solved.challenge = info.challenge;
        assertTrue(submit(auth, solved)[1].startsWith("OT"));
    }

    @Test
    public void loadDynamicSdkKeepsTheBuiltInsWithoutDExtJar() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DynamicLoader.loadDynamicSdk(activity);
        assertTrue(DynamicLoader.authApi instanceof DefaultAuthApi);
        assertTrue(DynamicLoader.constants instanceof SdkConstants);
        assertTrue(DynamicLoader.utils instanceof SdkUtils);
        assertSame(ApiManager.getInstance(), DynamicLoader.apiManager);

        long interval = ApiConfig.getInstance().getRetryInterval();
        server.auth.retryInterval = 1234;
        DynamicLoader.apiManager.init(activity, "initConfig");
        assertEquals(1234, ApiConfig.getInstance().getRetryInterval());
        ApiConfig.getInstance().setRetryInterval(interval);
    }

    private String[] submit(ObraTixAuth auth, CaptchModel captcha) throws ObraTixExceptionCode {
        return api.submitOrder(context, auth.mAccessKey, auth.mMid, auth.mMid, "user", "role", "out-1", "600",
                "60", "gems", "60 gems", "", "http://game.example/notify", "sig", captcha);
    }
}
