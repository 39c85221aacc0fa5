/*
 * Drives the SDK's register and login flows in Robolectric against the stub server. Each test sets
 * server state through server.auth, calls sdk.register or sdk.login with an Answer, then works the
 * screens that open (notice, login form, welcome, tourist) with screen, click and submit. The
 * result is read from the Answer after await. assertReport polls server.reports until the expected
 * entry of an action exists. In these tests the notice screen opens before the login form, and a
 * saved account brings a welcome screen over the notice, whose result has to be handed to the
 * notice by hand.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.activity.WelcomeActivity;
import com.obratix.android.utils.AppContextHolder;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AuthRoutes;

/** register, login (notice, login form, welcome back, tourist, switch user) and backing out. */
@RunWith(RobolectricTestRunner.class)
public class ObraTixLoginTest extends SdkTestCase {

    @Test
    public void registerGivesTheNewAccountOrTheServersCode() throws Exception {
        Answer answer = new Answer();
        sdk.register(answer);
        submit(screen(Login_RegActivity.class), "alice", "pw1");
        JSONObject result = new JSONObject(answer.await().bundle.getString("result"));
        assertEquals("alice", result.getString("username"));
        assertTrue(result.getLong("uid") > 0);
        // The success report has code "0" and the new uid as a string, so assertReport also
        // expects res "0".
        assertReport("reg", 0, "0", result.getString("uid"));

        // Registering the same username again is refused with -105. That code reaches the listener
        // as an error and is the second reg report, with an empty uid.
        Answer taken = new Answer();
        sdk.register(taken);
        submit(screen(Login_RegActivity.class), "alice", "pw2");
        assertEquals(-105, taken.await().error.getErrorCode());
        assertReport("reg", 1, "-105", "");
    }

    @Test
    public void loginShowsTheNoticeThenTheLoginForm() throws Exception {
        long uid = server.auth.addUser("bob", "pw1");
        server.auth.setNotice("Maintenance", "Tonight", true);
        // The limit on bob doesn't block his login; it only causes the "anti" report checked at
        // the end of the test.
        server.auth.limitMinor("bob", "2", "Play time is over for today");
        Answer answer = new Answer();
        sdk.login(answer);
        NoticeActivity notice = screen(NoticeActivity.class);
        View ok = notice.findViewById(AppContextHolder.id.obratix_ok);
        waitFor(() -> ok.getVisibility() == View.VISIBLE);
        assertEquals("Maintenance", ((TextView) notice.findViewById(AppContextHolder.id.obratix_title)).getText().toString());
        click(notice, AppContextHolder.id.obratix_ok);

        Login_RegActivity form = screen(Login_RegActivity.class);
        submit(form, "bob", "wrong");
        // A wrong password keeps the form open and shows a toast. It gives login report 0 with
        // code -629, whose message matches the toast; the right password later gives report 1.
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertReport("login", 0, "-629", "");
        assertEquals("wrong password", server.reports.of("login").get(0).get("message"));
        submit(form, "bob", "pw1");
        Bundle bundle = answer.await().bundle;
        assertEquals(String.valueOf(uid), bundle.getString("uid"));
        assertEquals("bob", bundle.getString("nickname"));
        // Only non-emptiness is checked, since the token's value comes from the stub server.
        assertFalse(bundle.getString("access_token").isEmpty());
        assertReport("login", 1, "0", String.valueOf(uid));
        // The limited account's login still succeeds, with one "anti" report of the limit.
        waitFor(() -> server.reports.of("anti").size() == 1);
        assertEquals("2", server.reports.of("anti").get(0).get("code"));
        assertEquals("Play time is over for today", server.reports.of("anti").get(0).get("message"));
    }

    @Test
    public void closedLoginEndsWithTheNoticeMessage() throws Exception {
        // With a notice whose title and text are null and whose flag is false, login fails with
        // "login is closed" once the notice screen has opened.
        server.auth.setNotice(null, null, false);
        Answer answer = new Answer();
        sdk.login(answer);
        screen(NoticeActivity.class);
        assertEquals("login is closed", answer.await().error.getErrorMessage());
    }

    @Test
    public void savedAccountLogsInThroughTheWelcomeScreen() throws Exception {
        server.auth.addUser("carol", "pw1");
        // The first login saves carol's account, so the next sdk.login shows the welcome screen on
        // top of the notice.
        Bundle first = login("carol", "pw1");
        Answer answer = new Answer();
        sdk.login(answer);
        NoticeActivity notice = screen(NoticeActivity.class);
        WelcomeActivity welcome = screen(WelcomeActivity.class);
        // Advancing the main looper by two seconds lets the welcome screen's delayed work run,
        // after which it finishes without any click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(welcome::isFinishing);
        // Robolectric doesn't pass an activity result back on its own, so the welcome screen's
        // result code and intent go to the notice by hand, with shown as the request intent.
        shadowOf(notice).receiveResult(shown, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());

        Bundle bundle = answer.await().bundle;
        assertEquals(first.getString("uid"), bundle.getString("uid"));
        // The welcome path renews the session with exactly one RENEW request and returns a new
        // token for the same uid. It is login report 1 because the first login made report 0.
        assertNotEquals(first.getString("access_token"), bundle.getString("access_token"));
        assertEquals(1, server.received(AuthRoutes.RENEW).size());
        assertReport("login", 1, "0", first.getString("uid"));
    }

    @Test
    public void switchingUserLogsOutAndTellsTheAccountListener() throws Exception {
        server.auth.addUser("dave", "pw1");
        server.auth.addUser("erin", "pw2");
        login("dave", "pw1");
        AtomicInteger invalid = new AtomicInteger();
        // Counts account-listener calls; switching must invalidate the saved account exactly once.
        sdk.setAccountListener(invalid::incrementAndGet);
        Answer answer = new Answer();
        sdk.login(answer);
        NoticeActivity notice = screen(NoticeActivity.class);
        WelcomeActivity welcome = screen(WelcomeActivity.class);
        click(welcome, AppContextHolder.id.obratix_switch_account);
        shadowOf(notice).receiveResult(shown, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
        assertEquals(1, invalid.get());
        // After the switch no account is logged in, and the new login form is opened with
        // isSwitchUser set to true.
        assertFalse(DynamicLoader.userHelper.checkIsLogined(game));

        Login_RegActivity form = screen(Login_RegActivity.class);
        assertTrue(form.getIntent().getBooleanExtra("isSwitchUser", false));
        submit(form, "erin", "pw2");
        assertEquals("erin", answer.await().bundle.getString("nickname"));
        // Even after two more seconds no RENEW was sent, unlike the saved-account path, so a
        // switch doesn't renew the old session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(server.received(AuthRoutes.RENEW).isEmpty());
    }

    @Test
    public void touristLogsInAsAGuest() throws Exception {
        Bundle bundle = loginAsTourist();
        // The guest nickname is "guest_" followed by its uid, for example uid 12 gives guest_12;
        // it is login report 0 since nobody logged in before.
        assertEquals("guest_" + bundle.getString("uid"), bundle.getString("nickname"));
        assertTrue(DynamicLoader.userHelper.checkIsTouristLogined(game));
        assertReport("login", 0, "0", bundle.getString("uid"));
    }

    @Test
    public void limitedTouristBindsAnAccountAndLogsIn() throws Exception {
        server.auth.limitTourists("Guest time is over");
        Answer answer = new Answer();
        sdk.login(answer);
        screen(NoticeActivity.class);
        click(screen(Login_RegActivity.class), AppContextHolder.id.obratix_tourist);
        // Two TouristActivity screens open in turn; the second shows the server's limit message
        // and the bind button.
        screen(TouristActivity.class);
        TouristActivity limit = screen(TouristActivity.class);
        TextView message = limit.findViewById(AppContextHolder.id.obratix_content);
        waitFor(() -> "Guest time is over".equals(message.getText().toString()));
        click(limit, AppContextHolder.id.obratix_bind);

        // Binding logs in with a full account, so afterwards the session counts as logged in and
        // no longer as a tourist.
        submit(screen(Login_RegActivity.class), "frank", "pw1");
        Bundle bundle = answer.await().bundle;
        assertEquals("frank", bundle.getString("nickname"));
        assertTrue(DynamicLoader.userHelper.checkIsLogined(game));
        assertFalse(DynamicLoader.userHelper.checkIsTouristLogined(game));
    }

    /** The index-th report of the action arrives with that code and uid; res is 0 for code "0", else 1. */
    private void assertReport(String action, int index, String code, String uid) throws Exception {
        // Reports arrive asynchronously, so it polls until that action has more than index entries
        // before reading one.
        waitFor(() -> server.reports.of(action).size() > index);
        Map<String, String> report = server.reports.of(action).get(index);
        // res follows from code: "0" gives "0", and any other code, such as "-105", gives "1".
        assertEquals("0".equals(code) ? "0" : "1", report.get("res"));
        assertEquals(code, report.get("code"));
        assertEquals(uid, report.get("uid"));
    }

    @Test
    public void backingOutOfLoginCallsTheExitListener() throws Exception {
        Answer answer = new Answer();
        sdk.login(answer);
        screen(NoticeActivity.class);
        // Backing out of the login form counts as leaving, so the exit listener is called once.
        screen(Login_RegActivity.class).onBackPressed();
        waitFor(() -> exits.get() == 1);
        // Joining the waiting thread for up to 30 s lets a late callback land before checking that
        // the login listener got neither a bundle nor an error.
        waiting.join(30000);
        assertNull(answer.bundle);
        assertNull(answer.error);
    }
}
