package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.NoticeActivity;
import com.obratix.android.activity.TouristActivity;
import com.obratix.android.api.ApiConfig;
import com.obratix.android.api.CollectApi2;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.helper.ActivityLauncher;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.AppContextHolder;
import com.obratix.android.utils.PrefsUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Common setup of the ObraTix tests: the server stand-in, a game that initializes the SDK as a
 * game does, and driving the SDK's screens while the game's call waits for their result.
 */
public abstract class SdkTestCase {

    protected StubServer server;
    protected Activity game;
    protected ObraTix sdk;
    protected final AtomicInteger inits = new AtomicInteger();
    protected final AtomicInteger exits = new AtomicInteger();
    /** The SDK thread waiting in ActivityLauncher for the last screen's result, and that screen's intent. */
    protected Thread waiting;
    protected Intent shown;
    /** The controller of the last screen built by {@link #screen}. */
    protected ActivityController<?> controller;

    @Before
    public void initializeSdk() throws Exception {
        server = StubServer.start();
        ApiConfig.getInstance().setApiBaseUrl(server.url());
        ApiConfig.getInstance().setCollectBaseUrl(server.url());
        // ObraTix and CollectApi2 keep process-wide statics, which Robolectric keeps between tests.
        setStatic(ObraTix.class, "instance", null);
        setStatic(CollectApi2.class, "appContext", RuntimeEnvironment.getApplication());
        SdkConfig.zoneId = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = ObraTix.initialize(false, game, "app1", server.auth.appKey, "1", "pkg1", new InitCallbackListener() {
            @Override
            public void onSuccess() {
                inits.incrementAndGet();
            }

            @Override
            public void onFailed() {
            }
        }, exits::incrementAndGet);
        waitFor(() -> inits.get() > 0);
        // Activation runs on its own thread; one still running could reach the next test's server.
        waitFor(() -> "activate".equals(PrefsUtils.get(game, "collectApi_activate"))
                && !server.reports.of("activate").isEmpty());
    }

    @After
    public void stopServer() throws Exception {
        // Wakes an SDK call a failed test left waiting.
        for (Object lock : new ArrayList<Object>(ActivityLauncher.pidLocks.values())) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        try {
            reportsSent(); // to this test's server, not the next one's
        } finally {
            server.stop();
        }
        ApiConfig.getInstance().setApiBaseUrl(ApiConfig.DEFAULT_API_BASE_URL);
        ApiConfig.getInstance().setCollectBaseUrl(ApiConfig.DEFAULT_COLLECT_BASE_URL);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        boolean met = condition.getAsBoolean();
        while (!met && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            met = condition.getAsBoolean();
        }
        assertTrue("timed out", met);
    }

    /** Waits until every event report queued so far has been sent (they go out one at a time, in order). */
    protected static void reportsSent() throws Exception {
        Field field = Class.forName("com.obratix.android.api.RequestTask").getDeclaredField("reportThread");
        field.setAccessible(true);
        ((ExecutorService) field.get(null)).submit(() -> { }).get(30, TimeUnit.SECONDS);
    }

    /** The next screen the SDK started, built and shown once an SDK call waits for it. */
    protected <T extends Activity> T screen(Class<T> cls) throws InterruptedException {
        waitFor(() -> (shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), shown.getComponent().getClassName());
        waitFor(() -> (waiting = launcherThread()) != null);
        ActivityController<T> built = Robolectric.buildActivity(cls, shown);
        controller = built;
        return built.setup().get();
    }

    private static Thread launcherThread() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getState() == Thread.State.WAITING) {
                for (StackTraceElement frame : e.getValue()) {
                    if (frame.getClassName().equals(ActivityLauncher.class.getName())) {
                        return e.getKey();
                    }
                }
            }
        }
        return null;
    }

    protected static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
    }

    protected static void submit(Activity form, String username, String password) {
        ((EditText) form.findViewById(AppContextHolder.id.obratix_username)).setText(username);
        ((EditText) form.findViewById(AppContextHolder.id.obratix_password)).setText(password);
        click(form, AppContextHolder.id.obratix_submit);
    }

    /** Logs in through the notice and the login form. */
    protected Bundle login(String username, String password) throws InterruptedException {
        Answer answer = new Answer();
        sdk.login(answer);
        screen(NoticeActivity.class);
        submit(screen(Login_RegActivity.class), username, password);
        return answer.await().bundle;
    }

    /** Logs in as a tourist through the notice and the login form's tourist button. */
    protected Bundle loginAsTourist() throws InterruptedException {
        Answer answer = new Answer();
        sdk.login(answer);
        screen(NoticeActivity.class);
        click(screen(Login_RegActivity.class), AppContextHolder.id.obratix_tourist);
        screen(TouristActivity.class);
        return answer.await().bundle;
    }

    /** What the SDK answered a CallbackListener. */
    protected static final class Answer implements CallbackListener {
        volatile Bundle bundle;
        volatile ObraTixError error;

        @Override
        public void onSuccess(Bundle msg) {
            bundle = msg;
        }

        @Override
        public void onFailed(ObraTixError e) {
            error = e;
        }

        @Override
        public void onError(ObraTixError e) {
            error = e;
        }

        boolean done() {
            return bundle != null || error != null;
        }

        Answer await() throws InterruptedException {
            waitFor(this::done);
            return this;
        }
    }
}
