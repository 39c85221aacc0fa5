/*
 * Drives DataCollect and DcUpService against StubServer: the config fetch at /app/time/conf,
 * heartbeats at /app/time/heartbeat, host fallback, online and offline, uid changes, and stops
 * while a fetch is pending. setUp points HttpClientManager at the server and registers the
 * service's binder with Robolectric, so bindService in dCInit receives it. Tests call
 * service.timerTask.run() themselves instead of waiting for the timer, which keeps heartbeat
 * counts exact. tearDown calls appDestory and cancels the service timer, so no timer thread
 * carries into the next test.
 */
package com.obratix.android.dc.service;

import static com.obratix.android.SdkTestCase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.obratix.android.dc.DataCollect;
import com.obratix.android.dc.domain.model.DataParamsModel;
import com.obratix.android.dc.net.HttpClientManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataCollectTest {

    private StubServer server;
    private Activity activity;
    private DcUpService service;
    private ServiceBinder binder;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        HttpClientManager.defaultHosts = new String[] {server.url()};
        // The singleton's live host list is reset on each test, because
        // deadFirstHostFallsBackToTheSecond reorders it and other tests install their own.
        HttpClientManager.getInstance().hostList = new LinkedList(Arrays.asList(server.url()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The system's part: bindService hands DataCollect the service's binder.
        service = Robolectric.buildService(DcUpService.class).create().get();
        Intent intent = new Intent(activity, DcUpService.class);
        // The binder is taken straight from onBind and handed to the shadow application, so each
        // bind to this intent returns this same service.
        binder = (ServiceBinder) service.onBind(intent);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(activity, DcUpService.class), binder);
    }

    @After
    public void tearDown() {
        DataCollect.getInstance().appDestory();
        // The timer stays null when no config fetch finished, for example after
        // missingParamSendsNothing.
        if (service.timer != null) service.timer.cancel();
        server.stop();
    }

    private static DataParamsModel params(String uid) {
        DataParamsModel p = new DataParamsModel();
        p.setMerchant_id("m1");
        p.setServer_id("s1");
        p.setApp_id("a1");
        p.setUid(uid);
        return p;
    }

    /** dCInit, then waits (at most 30 s) for the config fetch to start a new timer. */
    private void init(String uid) throws InterruptedException {
        // The current task is remembered so the wait needs a new one; a task left by an earlier
        // init would otherwise satisfy it at once.
        TimerTask old = service.timerTask;
        DataCollect.getInstance().dCInit(activity, params(uid));
        waitFor(() -> service.timerTask != null && service.timerTask != old);
    }

    private List<Map<String, String>> beats() {
        return server.received("/app/time/heartbeat");
    }

    @Test
    public void dcInitSendsConfigThenHeartbeatsWithTheParams() throws Exception {
        // An active mobile LTE connection is installed, which the config request is expected to
        // report as net "3".
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE,
                true, NetworkInfo.State.CONNECTED));
        init("u1");
        Map<String, String> conf = server.received("/app/time/conf").get(0);
        assertEquals("config", conf.get("action_name"));
        assertEquals("3", conf.get("net"));
        // Running the task directly sends exactly one heartbeat, so get(0) is that beat.
        service.timerTask.run();
        Map<String, String> beat = beats().get(0);
        assertEquals("heartbeat", beat.get("action_name"));
        assertEquals("u1", beat.get("uid"));
        assertEquals("m1", beat.get("merchant_id"));
        assertEquals("s1", beat.get("server_id"));
        assertEquals("a1", beat.get("app_id"));
        // The first beat for a uid carries client_count 1.
        assertEquals("1", beat.get("client_count"));
        assertEquals("1", beat.get("channel_id"));
    }

    @Test
    public void missingParamSendsNothing() throws Exception {
        // A null uid makes dCInit stop early: no config request is sent and no activity is stored.
        // Idling the looper and sleeping 300 ms give any stray request time to show up.
        DataCollect.getInstance().dCInit(activity, params(null));
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertTrue(server.received("/app/time/conf").isEmpty());
        assertEquals(null, DataCollect.getInstance().activity);
    }

    @Test
    public void deadFirstHostFallsBackToTheSecond() throws Exception {
        String dead;
        // The socket is closed at once, so its port refuses connections.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = "http://127.0.0.1:" + s.getLocalPort();
        }
        HttpClientManager.getInstance().hostList = new LinkedList(Arrays.asList(dead, server.url()));
        init("u1");
        assertEquals(1, server.received("/app/time/conf").size());
        // After the dead host fails, the working host is moved to the front of the list for later
        // requests.
        assertEquals(server.url(), HttpClientManager.getInstance().hostList.getFirst());
    }

    @Test
    public void appOnlineWithAnotherUidRestartsTheCount() throws Exception {
        init("u1");
        service.timerTask.run();
        service.timerTask.run();
        // Two runs for the same uid raise client_count to 2; dCInit with another uid restarts it
        // at 1.
        assertEquals("2", beats().get(1).get("client_count"));
        init("u2");
        service.timerTask.run();
        Map<String, String> beat = beats().get(2);
        assertEquals("u2", beat.get("uid"));
        assertEquals("1", beat.get("client_count"));
    }

    @Test
    public void appOfflineStopsHeartbeats() throws Exception {
        init("u1");
        // While offline the task sends nothing; appOnline makes the next run send again.
        DataCollect.getInstance().appOffline();
        service.timerTask.run();
        assertTrue(beats().isEmpty());
        DataCollect.getInstance().appOnline();
        service.timerTask.run();
        assertEquals(1, beats().size());
    }

    @Test
    public void aStopDuringTheConfigFetchLeavesNoTimerRunning() throws Exception {
        // Accepted sockets are kept open and never answered, so each config fetch waits until the
        // test closes its socket.
        List<Socket> held = Collections.synchronizedList(new ArrayList<>());
        try (ServerSocket host = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) held.add(host.accept());
                } catch (IOException closed) {
                }
            }).start();
            HttpClientManager.getInstance().hostList = new LinkedList(Arrays.asList("http://127.0.0.1:" + host.getLocalPort()));
            // Timer threads already present are recorded, so threads started during this test can
            // be told apart.
            Set<Thread> before = timerThreads();
            // Another uid while the first config fetch still waits: stop, then the new data.
            DataCollect.getInstance().dCInit(activity, params("u1"));
            waitFor(() -> held.size() == 1);
            DataCollect.getInstance().dCInit(activity, params("u2"));
            waitFor(() -> held.size() == 2);
            // Closing both held sockets releases both pending fetches; the sleep lets a late one
            // start a timer before the stop.
            for (Socket s : held) s.close();
            waitFor(() -> service.timerTask != null);
            Thread.sleep(300);
            binder.stopReporting();
            // Every timer thread now running existed before the test, so the stop left none of its
            // timers behind.
            waitFor(() -> before.containsAll(timerThreads()));

            // A stop while the fetch of new data still waits.
            DataCollect.getInstance().dCInit(activity, params("u3"));
            waitFor(() -> held.size() == 3);
            binder.stopReporting();
            // The third fetch is released only after the stop, and must not start a timer when it
            // completes.
            held.get(2).close();
            Thread.sleep(300);
            assertTrue(before.containsAll(timerThreads()));
        }
    }

    /**
     * Uses the Timer-N names that java.util.Timer gives its threads by default.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("Timer-")) timers.add(t);
        return timers;
    }
}
