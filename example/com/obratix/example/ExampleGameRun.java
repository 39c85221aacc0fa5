/*
 * Runs the example game (GameActivity) under Robolectric against the server stand-in
 * (stubserver.StubServer), playing the player's part: the login form, the buy and quit buttons,
 * and the cashier page's answer. Started by the README's "Example" command; not one of the tests.
 */
package com.obratix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.obratix.android.activity.ExitActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.activity.PrePayActivity;
import com.obratix.android.api.ApiConfig;
import com.obratix.android.dc.net.HttpClientManager;
import com.obratix.android.helper.ActivityLauncher;
import com.obratix.android.utils.AppContextHolder;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AuthRoutes;
import stubserver.StubServer;

/**
 * Robolectric supplies the Android classes, but the test advances the main looper itself through
 * idle(). Every wait below must keep idling, or posted work never runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void play() throws Exception {
        // The stub starts first and is stopped in the finally block, so a failed step still frees
        // it.
        StubServer server = StubServer.start();
        try {
            // All endpoints point at the stub before GameActivity is built, because its onCreate
            // calls initialize at once.
            ApiConfig.getInstance().setApiBaseUrl(server.url());
            ApiConfig.getInstance().setCollectBaseUrl(server.url());
            HttpClientManager.defaultHosts = new String[] {server.url()};
            // The stub gets the game's app key and the one account that the form is filled with
            // below.
            server.auth.appKey = GameActivity.APP_KEY;
            server.auth.addUser("player1", "secret1");

            // setup() runs onCreate. There, initialize's onSuccess calls login, which opens the
            // notice screen awaited next.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

            screen(NoticeActivity.class);
            // With no saved account, NoticeActivity goes straight on to the login form.
            Activity form = screen(Login_RegActivity.class);
            ((EditText) form.findViewById(AppContextHolder.id.obratix_username)).setText("player1");
            ((EditText) form.findViewById(AppContextHolder.id.obratix_password)).setText("secret1");
            form.findViewById(AppContextHolder.id.obratix_submit).performClick();
            // Both conditions are awaited because the game calls notifyZone only after it prints
            // its login line.
            waitFor(() -> game.log.getText().toString().contains("login: ")
                    && !server.received(AuthRoutes.NOTIFY_ZONE).isEmpty());

            game.buy.performClick();
            screen(PrePayActivity.class);
            PaymentActivity payment = screen(PaymentActivity.class);
            WebView page = payment.findViewById(AppContextHolder.id.webview);
            // The cashier URL is loaded only after the order answer comes back from the stub.
            waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
            // The player pays on the cashier page; the page then opens its result URL.
            server.auth.markPaid(Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("order_no"));
            // A URL whose path holds "success" makes PaymentActivity store a paid result and
            // finish.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://bilipaymentresult/success");
            waitFor(() -> game.log.getText().toString().contains("pay: "));

            game.quit.performClick();
            screen(ExitActivity.class).findViewById(AppContextHolder.id.obratix_ok).performClick();
            // The exit listener calls finish(), and that ends the run.
            waitFor(game::isFinishing);
        } finally {
            server.stop();
        }
    }

    /** Builds the next screen the SDK started, once the SDK's call waits for it. */
    private static <T extends Activity> T screen(Class<T> cls) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to screen takes the
        // next started screen in order.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (!cls.getName().equals(next[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getName() + ", SDK opened " + next[0].getComponent());
        }
        // The screen is built only after some thread is blocked inside ActivityLauncher, that is,
        // once the SDK call is waiting on it.
        waitFor(ExampleGameRun::sdkWaiting);
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    private static boolean sdkWaiting() {
        // Any thread in WAITING state with an ActivityLauncher frame anywhere on its stack counts.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getState() == Thread.State.WAITING) {
                for (StackTraceElement frame : t.getStackTrace()) {
                    if (frame.getClassName().equals(ActivityLauncher.class.getName())) return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 10 s); asks the condition once a round. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop allows at most 400 rounds of a 25 ms sleep, about 10 s plus idling time, before
        // it fails.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 400) throw new AssertionError("timed out");
            idle();
            Thread.sleep(25);
        }
    }
}
