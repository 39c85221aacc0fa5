/*
 * Checks against a local StubServer that CollectApi event reports arrive with their fields, that
 * CollectApi2 retries activation and resends cached reports once the server answers, and that
 * CreateRoleRetryTask and RetryTask keep trying across outages. setUp points both API base URLs at
 * the server, cuts the retry interval to 100 ms, installs DynamicLoader's auth API and manager,
 * and gives CollectApi2 this test's context. tearDown restores the saved ApiConfig values and
 * stops the server. Tests switch server.up to cut the server off. Because the SDK sends from its
 * own threads, each outcome is polled with await rather than checked at once.
 */
package com.obratix.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.obratix.android.DynamicLoader;
import com.obratix.android.model.ActionCallback;
import com.obratix.android.model.TouristUserLoader;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.utils.JsonUtils;
import com.obratix.android.utils.PrefsUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AuthRoutes;
import stubserver.StubServer;

/** Event reports, activation and create-role retries against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CollectApiTest {

    /**
     * Preferences key holding failed reports as a JSON list of field maps; cached reads it back to
     * count entries by actionname and code.
     */
    private static final String CACHE = "collectApi_params_cache";
    private StubServer server;
    private Context app;
    /**
     * ApiConfig is a process-wide singleton, so these are saved before each test and put back in
     * tearDown; otherwise the 100 ms retry interval and the 1234 pay-query delay set in a test
     * would carry into later tests.
     */
    private long retryInterval, payQueryDelay;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        ApiConfig config = ApiConfig.getInstance();
        config.setApiBaseUrl(server.url());
        config.setCollectBaseUrl(server.url());
        retryInterval = config.getRetryInterval();
        payQueryDelay = config.getPayQueryDelay();
        // A 100 ms interval keeps retry loops short enough to finish within the 30 s await limit.
        config.setRetryInterval(100);
        app = RuntimeEnvironment.getApplication();
        // The retry tasks reach the auth API and the manager through DynamicLoader's statics, so
        // these are assigned directly rather than loaded.
        DynamicLoader.authApi = new DefaultAuthApi();
        DynamicLoader.apiManager = ApiManager.getInstance();
        // CollectApi2 keeps the first context for the life of the process; each test has a new one.
        collectApi2Field("appContext").set(null, app);
    }

    @After
    public void tearDown() {
        ApiConfig.getInstance().setRetryInterval(retryInterval);
        ApiConfig.getInstance().setPayQueryDelay(payQueryDelay);
        server.stop();
    }

    @Test
    public void eachReportReachesTheCollectEndpointWithItsFields() throws Exception {
        // The request id set next should come back as request_id in the pay report, as the first
        // row expects.
        CollectApi api = new CollectApi(app, "s1", "m1", "a1", "u1", "1", "2.0", "ch1", "3");
        api.setRequestId("req9");
        // Each row holds an action that sends one report, the action name the server files it
        // under, and the fields it must carry; a null value, such as out_trade_no in the first
        // row, requires that key to be absent.
        Object[][] kinds = {
                {(Runnable) () -> api.reportPay(1, "600", "name", "role", "60", "BS1", null, "gems", 5701, "sig1",
                        "failed", "quickpay_alipay", "om", "oc"),
                        "pay", kv("res", "1", "total_fee", "600", "recharge_order_no", "BS1", "out_trade_no", null,
                        "subject", "gems", "game_money", "60", "code", "5701", "order_sign", "sig1",
                        "pay_method", "quickpay_alipay", "originMessage", "om", "originCode", "oc",
                        "server_id", "s1", "merchant_id", "m1", "app_id", "a1", "uid", "u1", "request_id", "req9")},
                {(Runnable) () -> api.reportPayDetail(1, "600", "name", "role", "60", "BS1", "OUT1", "gems", 7005,
                        "u2", "uid_not_same"),
                        "pay", kv("external_uid", "u2", "code", "7005", "message", "uid_not_same", "out_trade_no", "OUT1")},
                {(Runnable) () -> api.reportPayResult(0, "600", "name", "role", "60", "T3", "OUT1", "gems", 9000,
                        "PAY-7", "", "", "-9999"),
                        "pay", kv("payment_id", "PAY-7", "recharge_order_no", "T3", "code", "9000", "originCode", "-9999")},
                {(Runnable) () -> api.reportFreeFlow(0, "", "http://src.example/a",
                        new ActionCallback("1.2.3.4", "5.6.7.8", 1, 2, "0", "http://t.example/b")),
                        "free_flow", kv("source_url", "http://src.example/a", "target_url", "http://t.example/b",
                        "ip", "1.2.3.4", "pip", "5.6.7.8", "flag", "1", "product", "2")},
                {(Runnable) () -> api.reportFreeFlow(-100, "boom", "http://src.example/c", null),
                        "free_flow", kv("code", "-100", "message", "boom", "target_url", "http://src.example/c")},
                {(Runnable) () -> api.reportCheck("1", "1", "0", "doPaySubmit", "resTourist"),
                        "check", kv("res", "1", "local_check", "1", "server_check", "0", "method", "doPaySubmit",
                        "content", "resTourist")},
                {(Runnable) () -> api.reportWebLoad("6", "http://w.example", -2, "net down"),
                        "webload", kv("web_type", "6", "web_url", "http://w.example", "code", "-2", "message", "net down")},
        };
        // All reports are sent first, and each expected one is then searched for among everything
        // received for its action, so arrival order and unrelated extra reports do not matter.
        for (Object[] kind : kinds) ((Runnable) kind[0]).run();
        for (Object[] kind : kinds) {
            String action = (String) kind[1];
            @SuppressWarnings("unchecked") Map<String, String> want = (Map<String, String>) kind[2];
            // The label combines the action with the expected map, so a timeout names the report
            // that never matched.
            await(action + " " + want, () -> {
                for (Map<String, String> r : server.reports.of(action)) if (matches(r, want)) return true;
                return false;
            });
        }
    }

    @Test
    public void activationIsRetriedWhileTheServerIsDown() throws Exception {
        // Down for CollectApi2's three tries (5 s apart); ActivateRetryTask then takes over.
        server.up = false;
        CollectApi2.activate(app);
        // The limit is raised to 40 s because three tries spaced 5 s apart, plus caching, can run
        // past the default 30 s.
        await("three failed tries cached", () -> cached("activate", "1") >= 3, 40000);
        // While every try fails, no activation marker is stored.
        assertNull(PrefsUtils.get(app, "collectApi_activate"));
        server.up = true;
        await("activated by the retry task", () -> "activate".equals(PrefsUtils.get(app, "collectApi_activate")));
        await("its activate report 0", () -> codes("activate", "0") == 1);
        // Only one ACTIVATE request is recorded, so activation is not repeated after the retry
        // task succeeds.
        assertEquals(1, server.received(AuthRoutes.ACTIVATE).size());
    }

    @Test
    public void aFailedReportIsCachedAndResentByCollectApi2() throws Exception {
        // With the activation marker already stored, the cache is expected to hold only the check
        // report, and the size() == 1 wait below depends on that.
        PrefsUtils.put(app, "collectApi_activate", "activate");
        CollectApi2.activate(app); // starts the cache flush thread once per process
        server.up = false;
        // Sent while the server is down, so the report fails and is cached; "u7" becomes its uid
        // field.
        new CollectApi(app, "u7").reportCheck("1", "1", "0", "doPaySubmit", "resTourist");
        await("cached", () -> JsonUtils.fromJson(PrefsUtils.get(app, CACHE)).size() == 1);
        Map<String, String> entry = JsonUtils.fromJson(PrefsUtils.get(app, CACHE)).get(0);
        assertEquals("check", entry.get("actionname"));
        assertEquals("u7", entry.get("uid"));

        server.up = true;
        // The flush runs every 10 min; an interrupt cuts its wait short.
        ((Thread) collectApi2Field("cacheFlushThread").get(null)).interrupt();
        await("resent", () -> server.reports.of("check").size() == 1);
        // The resent report must equal the cached entry field for field, and the cache is then
        // emptied to "[]".
        assertEquals(entry, server.reports.of("check").get(0));
        assertEquals("[]", PrefsUtils.get(app, CACHE));
    }

    @Test
    public void createRoleRetryTaskRetriesUntilTheRoleIsCreated() throws Exception {
        // A tourist login creates a server-side user. It is saved locally as the tourist, and the
        // task is started below with the same mid, which is parsed here as a long uid.
        ObraTixAuth auth = DynamicLoader.authApi.touristLogin(app);
        TouristUserParceable tourist = new TouristUserParceable();
        tourist.uid_long = Long.parseLong(auth.mMid);
        tourist.access_token = auth.mAccessKey;
        new TouristUserLoader(app).saveUser(tourist);

        server.up = false;
        new CreateRoleRetryTask(app, "srv1", "role1", auth.mMid).start();
        // At least one failed create_role try, cached with code 1, shows the task ran while the
        // server was down.
        await("a failed try cached", () -> cached("create_role", "1") >= 1);
        server.up = true;
        await("role created", () -> "create_role".equals(PrefsUtils.get(app, "collectApi_create_role")));
        await("create_role report 0", () -> {
            for (Map<String, String> r : server.reports.of("create_role")) {
                if (matches(r, kv("code", "0", "role_id", "role1", "uid", auth.mMid))) return true;
            }
            return false;
        });
        // Exactly one CREATE_ROLE request is recorded, carrying srv1 as server_info, so the task
        // stops once the role exists.
        List<Map<String, String>> calls = server.received(AuthRoutes.CREATE_ROLE);
        assertEquals(1, calls.size());
        assertEquals("srv1", calls.get(0).get("server_info"));
    }

    @Test
    public void retryTaskRepeatsTheInitConfigUntilTheServerAnswers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The server's init answer carries this delay; finding 1234 in ApiConfig at the end shows
        // the answer was applied.
        server.auth.payQueryDelay = 1234;
        AtomicInteger failed = new AtomicInteger();
        // First a host that drops every connection, so the first tries fail on the network.
        try (ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Accepts and at once closes each connection, counting it. Closing the ServerSocket
            // when the try block ends makes accept throw, which ends the loop and the thread.
            new Thread(() -> {
                try {
                    while (true) {
                        dropping.accept().close();
                        failed.incrementAndGet();
                    }
                } catch (IOException closed) {
                }
            }).start();
            // The dropping socket was opened on port 0, so its free port is read back here.
            ApiConfig.getInstance().setApiBaseUrl("http://127.0.0.1:" + dropping.getLocalPort());
            RetryTask task = new RetryTask(activity);
            task.start();
            await("a failed try", () -> failed.get() > 0);
            // Switching the base URL while the task runs lets its next try reach the server; join
            // then waits up to 30 s for the task to end.
            ApiConfig.getInstance().setApiBaseUrl(server.url());
            task.join(30000);
            assertFalse(task.isAlive());
        }
        // A single INIT request means the task stopped after its first answered try.
        assertEquals(1, server.received(AuthRoutes.INIT).size());
        assertEquals(1234, ApiConfig.getInstance().getPayQueryDelay());
    }

    /**
     * Counts the reports of one action that the server received with the given code.
     */
    private long codes(String action, String code) {
        return server.reports.of(action).stream().filter(r -> code.equals(r.get("code"))).count();
    }

    /**
     * Counts cached reports of one action with the given code, matched on actionname and code.
     */
    private long cached(String action, String code) {
        return JsonUtils.fromJson(PrefsUtils.get(app, CACHE)).stream()
                .filter(r -> action.equals(r.get("actionname")) && code.equals(r.get("code"))).count();
    }

    /** A null value means the key must be absent. */
    private static boolean matches(Map<String, String> report, Map<String, String> want) {
        // Example: want {code: "5701"} fails when code is missing or different, while want
        // {out_trade_no: null} fails whenever out_trade_no is present at all, even with a null
        // value.
        for (Map.Entry<String, String> e : want.entrySet()) {
            if (e.getValue() == null ? report.containsKey(e.getKey()) : !e.getValue().equals(report.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the arguments two at a time as key, value; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static Map<String, String> kv(String... pairs) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    /**
     * Opens a private static of CollectApi2 for the tests to read or set.
     */
    private static Field collectApi2Field(String name) throws NoSuchFieldException {
        Field f = CollectApi2.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        await(what, done, 30000);
    }

    /**
     * Checks the condition before each deadline test, so one already true returns at once. It
     * polls every 20 ms without idling the main looper, unlike SdkTestCase.waitFor, which suits
     * work done on background threads.
     */
    private static void await(String what, BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
            Thread.sleep(20);
        }
    }
}
