/*
 * Checks initialize and exit and the ObraTix calls that open no payment or login flow, in
 * Robolectric against the stub server. Initialization has already happened before each test body,
 * as the first test shows by only inspecting its effects. The other tests each call one method and
 * read the returned value, an Answer, or the requests and reports the server recorded.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;

import com.obratix.android.activity.ExitActivity;
import com.obratix.android.buvid.BuvidProvider;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.utils.AppContextHolder;
import com.obratix.android.utils.PrefsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AuthRoutes;

/** initialize, exit and the calls that open no screen. */
@RunWith(RobolectricTestRunner.class)
public class ObraTixTest extends SdkTestCase {

    @Test
    public void initializeLoadsTheConfigActivatesAndCallsTheListener() throws Exception {
        // inits counts calls of the init listener; exactly one means initialization ran once
        // before the test body.
        assertEquals(1, inits.get());
        assertSame(sdk, ObraTix.getInstance());
        assertEquals(DynamicLoader.constants.getSDK_Version(), sdk.sdkVersion());
        // Exactly one INIT request fetched the config.
        assertEquals(1, server.received(AuthRoutes.INIT).size());
        // initializeSdk waited for the activation to end.
        assertEquals("activate", PrefsUtils.get(game, "collectApi_activate"));
        assertEquals(1, server.received(AuthRoutes.ACTIVATE).size());
        assertEquals("0", server.reports.of("activate").get(0).get("code"));
    }

    @Test
    public void exitCallsOnExitOnlyWhenConfirmed() throws Exception {
        AtomicInteger left = new AtomicInteger();
        sdk.exit(left::incrementAndGet);
        click(screen(ExitActivity.class), AppContextHolder.id.obratix_cancel);
        // After cancel, the waiting thread ends within 30 s and the listener was never called.
        waiting.join(30000);
        assertFalse(waiting.isAlive());
        assertEquals(0, left.get());

        sdk.exit(left::incrementAndGet);
        click(screen(ExitActivity.class), AppContextHolder.id.obratix_ok);
        // Confirming calls the listener once.
        waitFor(() -> left.get() == 1);
    }

    @Test
    public void getFreeUrlAsksTheServer() throws Exception {
        Answer answer = new Answer();
        ObraTix.getFreeUrl(game, "http://game.example/shop?item=1", "ext", "cb", answer);
        // The stub server answers with a target_url equal to the requested URL.
        assertEquals("http://game.example/shop?item=1", answer.await().bundle.getString("target_url"));
        assertEquals(1, server.received(AuthRoutes.FREE_URL).size());
    }

    @Test
    public void getSdkDeviceIdFallsBackToTheBuvid() {
        // A value made only of "|" isn't used as the device id, so the buvid's deviceId comes
        // back, while "dev-42" is returned as is.
        SdkConfig.sdkDeviceId = "|||";
        assertEquals(BuvidProvider.get(game).deviceId, ObraTix.getSdkDeviceId(game));
        SdkConfig.sdkDeviceId = "dev-42";
        assertEquals("dev-42", ObraTix.getSdkDeviceId(game));
        // Reset to null so the static value doesn't leak into other tests.
        SdkConfig.sdkDeviceId = null;
    }

    @Test
    public void getChannelIdReadsDistributorTxt() throws Exception {
        // For the test game without a distributor asset, the channel id is "1".
        assertEquals("1", ObraTix.getChannelId(game));
        File apk = File.createTempFile("distributor", ".apk");
        // Writes a zip holding assets/distributor.txt with "2046" and a newline; the result has
        // the newline removed.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/distributor.txt"));
            out.write("2046\n".getBytes(StandardCharsets.UTF_8));
        }
        // AssetManager's constructor and addAssetPath are reached by reflection to load that zip
        // as the assets of GameWithAssets.
        GameWithAssets.assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(GameWithAssets.assets, apk.getPath());
        assertEquals("2046", ObraTix.getChannelId(Robolectric.buildActivity(GameWithAssets.class).get()));
    }

    /** A game whose package holds the given assets. */
    public static class GameWithAssets extends Activity {
        /**
         * Static because Robolectric creates the activity itself; it must be set before
         * buildActivity.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    @Test
    public void reportLogSendsTheEventWithItsData() throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("level", 7);
        sdk.reportLog("level_up", data);
        waitFor(() -> server.reports.of("level_up").size() == 1);
        // The int 7 arrives in the report as the string "7".
        assertEquals("7", server.reports.of("level_up").get(0).get("level"));
    }

    @Test
    public void cardIoDrawablesAreTheAppsDrawables() {
        assertNotEquals(0, io.card.payment.R.drawable.cio_ic_visa);
        // card.io's id for the drawable equals the app's own R id, so it resolves from the app's
        // resources.
        assertEquals(R.drawable.cio_ic_visa, io.card.payment.R.drawable.cio_ic_visa);
        assertTrue(game.getResources().getDrawable(io.card.payment.R.drawable.cio_ic_visa, null) != null);
    }
}
