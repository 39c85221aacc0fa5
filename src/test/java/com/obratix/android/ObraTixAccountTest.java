/*
 * Robolectric tests that drive the SDK end to end against a stub server and check its account
 * calls. Each helper starts one asynchronous SDK call with a fresh Answer and waits in await() for
 * its reply, then the tests read the reply's bundle or error. Users are added on server.auth
 * before login. Server-side effects are checked through server.received and server.reports once
 * waitFor has seen them arrive.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AuthRoutes;

/** logout, isLogin, isRealNameAuth, getUserInfo, notifyZone and createRole on a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ObraTixAccountTest extends SdkTestCase {

    /**
     * Reads the logined flag from the reply bundle; isRealNameAuth below follows the same pattern
     * with its own key.
     */
    private boolean isLogin() throws InterruptedException {
        Answer answer = new Answer();
        sdk.isLogin(answer);
        return answer.await().bundle.getBoolean("logined");
    }

    private boolean isRealNameAuth() throws InterruptedException {
        Answer answer = new Answer();
        sdk.isRealNameAuth(answer);
        return answer.await().bundle.getBoolean("isRealNameAuth");
    }

    private Answer userInfo() throws InterruptedException {
        Answer answer = new Answer();
        sdk.getUserInfo(answer);
        return answer.await();
    }

    @Test
    public void logoutEndsTheLogin() throws Exception {
        server.auth.addUser("alice", "pw1");
        login("alice", "pw1");
        assertTrue(isLogin());
        Answer answer = new Answer();
        sdk.logout(answer);
        assertEquals(1, answer.await().bundle.getInt("result"));
        assertFalse(isLogin());
    }

    @Test
    public void sessionQueriesAnswerForTheTouristAndTheAccount() throws Exception {
        assertFalse(isLogin());
        assertFalse(isRealNameAuth());
        // Before any login, getUserInfo answers with an error, code 3002, instead of a bundle.
        assertEquals(3002, userInfo().error.getErrorCode());

        // A tourist counts as signed in but not real-name verified, and getUserInfo reports the
        // tourist's uid.
        Bundle tourist = loginAsTourist();
        assertTrue(isLogin());
        assertFalse(isRealNameAuth());
        assertEquals(tourist.getString("uid"), userInfo().bundle.getString("uid"));

        server.auth.addUser("bob", "pw1");
        // Verification is set on the server before bob logs in, so isRealNameAuth is expected to
        // be true once he has signed in.
        server.auth.verifyRealName("bob");
        Bundle account = login("bob", "pw1");
        assertTrue(isLogin());
        assertTrue(isRealNameAuth());
        Bundle info = userInfo().bundle;
        assertEquals(account.getString("uid"), info.getString("uid"));
        assertEquals("bob", info.getString("username"));
        assertEquals(account.getString("access_token"), info.getString("access_token"));

        // Requests that run at the same time each answer with their own result.
        List<Answer> logins = new ArrayList<>(), infos = new ArrayList<>();
        // All 400 calls start before any is awaited, so they overlap. Each Answer is then checked
        // in turn against the signed-in account.
        for (int i = 0; i < 200; i++) {
            logins.add(new Answer());
            sdk.isLogin(logins.get(i));
            infos.add(new Answer());
            sdk.getUserInfo(infos.get(i));
        }
        for (int i = 0; i < 200; i++) {
            assertTrue(logins.get(i).await().bundle.getBoolean("logined"));
            assertEquals(account.getString("uid"), infos.get(i).await().bundle.getString("uid"));
        }
    }

    @Test
    public void notifyZoneThenCreateRoleReachTheServer() throws Exception {
        server.auth.addUser("carol", "pw1");
        Bundle account = login("carol", "pw1");
        sdk.notifyZone("g1", "s1", "r1", "z1");
        // notifyZone takes no Answer, so the test polls until the server has received exactly one
        // zone call, then checks its zone and access key.
        waitFor(() -> server.received(AuthRoutes.NOTIFY_ZONE).size() == 1);
        Map<String, String> zone = server.received(AuthRoutes.NOTIFY_ZONE).get(0);
        assertEquals("z1", zone.get("zone_id"));
        assertEquals(account.getString("access_token"), zone.get("access_key"));
        // The SDK also keeps the notified zone in SdkConfig.
        assertEquals("z1", SdkConfig.zoneId);

        sdk.createRole("s1", "hero");
        // createRole takes no Answer either, so the test waits for the prefs entry it leaves in
        // the game context. It then checks the role request and the create_role report, whose code
        // is expected to be "0".
        waitFor(() -> "create_role".equals(PrefsUtils.get(game, "collectApi_create_role")));
        assertEquals("hero", server.received(AuthRoutes.CREATE_ROLE).get(0).get("role_info"));
        waitFor(() -> server.reports.of("create_role").size() == 1);
        assertEquals("0", server.reports.of("create_role").get(0).get("code"));
    }
}
