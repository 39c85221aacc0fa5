/*
 * Exercises ObraTix.pay from the game's call to its OrderCallbackListener, driving the payment
 * page's WebView the way its cashier page would. Helpers share per-test state: pay makes a fresh
 * Order and goes through PrePayActivity to PaymentActivity, and page records that activity, its
 * controller, WebView and WebViewClient for cashier, go, paypal, weiPay and comeBackFromWeixin. A
 * test signs in, enters a zone, then calls pay and cashier before driving the page. Each outcome
 * ends in assertPaid or assertFailed, which await the Order and check that the page finished.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.obratix.android.activity.CaptchaWebActivity;
import com.obratix.android.activity.Login_RegActivity;
import com.obratix.android.activity.PaymentActivity;
import com.obratix.android.activity.PrePayActivity;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.model.CaptchaInfo;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.model.UserLoader;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.AppContextHolder;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AuthRoutes;

/**
 * pay: refused before notifyZone; then PrePayActivity and the payment page (PaymentActivity), driven
 * as its cashier page would drive it, for each way to pay.
 */
@RunWith(RobolectricTestRunner.class)
public class ObraTixPayTest extends SdkTestCase {

    /**
     * Uid of the signed-in account, passed to every sdk.pay call.
     */
    private long uid;
    /**
     * Listener of the latest pay. pay replaces it, so every assertion refers to the most recent
     * order.
     */
    private Order order;
    /**
     * The current payment page and its parts, all set together by page() and used by the URL and
     * result helpers.
     */
    private PaymentActivity page;
    private WebView web;
    private WebViewClient client;
    private ActivityController<?> pageController;

    @After
    public void resetStandIns() {
        // These static switches outlive a test in the same process. They are reset to unpaid,
        // WeChat not installed and no recorded requests after each test.
        PayTask.answerPaid(false);
        com.paypal.android.sdk.payments.PaymentActivity.answerPaid(false);
        WXAPIFactory.setInstalled(false);
        WXAPIFactory.sentRequests.clear();
    }

    @Test
    public void payNeedsTheZoneThenLoadsTheCashierAndEndsWithItsResultUrl() throws Exception {
        server.auth.addUser("alice", "pw1");
        Bundle account = login("alice", "pw1");
        uid = Long.parseLong(account.getString("uid"));
        Order early = new Order();
        sdk.pay(uid, "alice", "hero", "z1", 600, 60, "T1", "gems", "60 gems", "ext", "http://game.example/n", "s", early);
        // Paying before notifyZone fails at once with error 8001.
        assertEquals(8001, early.error.getErrorCode());

        enterZone();
        pay("T1");
        String orderNo = cashier("T1");
        // The cashier URL ends with the WeChat support flag, false here, followed by the account's
        // access token.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&isSupportWechat=false&accessKey=" + account.getString("access_token")));
        // The created order carries the amount 600 and the game's sign unchanged.
        Map<String, String> sent = server.received(AuthRoutes.ORDER_CREATE).get(0);
        assertEquals("600", sent.get("money"));
        assertEquals("sign-T1", sent.get("order_sign"));
        // The client consumes the success result URL (returns true) and completes the order with
        // the server's order number.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://bilipaymentresult/success"));
        assertEquals(orderNo, order.await().bsTradeNo);
        closed();
        // Success produces a pay report with code 9000 for T1 and no 6001 cancellation report.
        assertNotNull(reportOf("T1", "9000"));
        reportsSent();
        assertNull(findReport("T1", "6001"));

        // A second pay in the same process: the page fails it through the resource it loads.
        pay("T2");
        cashier("T2");
        // A failure URL loaded as a resource, not a navigation, still fails the order. Its
        // error_msg becomes the error message, and the report code is 5100.
        client.onLoadResource(web, "http://bilipaymentresult/failure?error_msg=card_declined");
        assertFailed("T2", 1000, "card_declined", "5100");
    }

    @Test
    public void alipayUnpaidIsCheckedWithTheServerAndPaidSucceeds() throws Exception {
        signedInInZone();
        pay("A1");
        String orderNo = cashier("A1");
        // The Alipay link carries the order string Base64-encoded between "?" and the trailing
        // "/"; PayTask is expected to receive "biz=A1" decoded.
        go("http://quickpay_alipay/?" + Base64.encodeToString("biz=A1".getBytes(), Base64.NO_WRAP) + "/");
        assertFailed("A1", 1000, "支付宝交易失败", "5701");
        assertEquals("biz=A1", PayTask.orders.get(PayTask.orders.size() - 1));
        // While PayTask answers unpaid, the page sends one ORDER_QUERY for the order number, and
        // the unpaid answer fails the order with report 5701.
        List<Map<String, String>> queries = server.received(AuthRoutes.ORDER_QUERY);
        assertEquals(1, queries.size());
        assertEquals(orderNo, queries.get(0).get("order_no"));

        PayTask.answerPaid(true);
        pay("A2");
        cashier("A2");
        // The second payment enters through the JavaScript bridge named "android" rather than a
        // URL. Its type isn't referenced here, so startPaySdk is looked up by name and made
        // accessible.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method start = bridge.getClass().getMethod("startPaySdk", String.class, String.class, String.class);
        start.setAccessible(true);
        start.invoke(bridge, "alipay", "app1", "biz=A2");
        assertPaid("A2");
    }

    @Test
    public void wechatAppPayEndsWithTheWeiPayBroadcast() throws Exception {
        signedInInZone();
        String wechat = "http://quickpay_wechat/appid=wx1&noncestr=n1&partnerid=p1&prepayid=pp1&sign=s1&timestamp=1";
        pay("W1");
        cashier("W1");
        // Without WeChat installed the page only shows a toast and sends no pay request.
        go(wechat);
        assertEquals("未安装微信无法进行微信支付", ShadowToast.getTextOfLatestToast());
        assertTrue(WXAPIFactory.sentRequests.isEmpty());
        WXAPIFactory.setInstalled(true);
        go(wechat);
        // Once WeChat is installed, the link's parameters become one request: prepayid becomes
        // prepayId, and the package value is fixed to Sign=WXPay.
        assertEquals("pp1", WXAPIFactory.sentRequests.get(0).prepayId);
        assertEquals("Sign=WXPay", WXAPIFactory.sentRequests.get(0).packageValue);
        // An errCode of -2 in the wei_pay broadcast fails the order with report 1001.
        weiPay(-2);
        assertFailed("W1", 1000, "微信取消支付", "1001");

        // WeChat reports an error: the server's word decides.
        pay("W2");
        // markPaid makes the server consider the order paid, so after a WeChat error (-1) the
        // server's answer still makes the order succeed.
        server.auth.markPaid(cashier("W2"));
        go(wechat);
        weiPay(-1);
        assertPaid("W2");
    }

    @Test
    public void wechatH5AndHeepayAreQueriedWhenThePlayerComesBack() throws Exception {
        signedInInZone();
        pay("H1");
        cashier("H1");
        go("http://quickpay_wechath5/appid=wx1&device_info=WEB&mch_id=m1&mweb_url="
                + "https%3A%2F%2Fwx.example%2Fcheckmweb%3Fprepay_id%3Dpp1");
        // The H5 link's mweb_url is URL-decoded and loaded in the page with a Referer header.
        assertEquals("https://wx.example/checkmweb?prepay_id=pp1", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://wechat-h5.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        // Coming back makes the page query the server. For the unpaid H1, three queries in all
        // were sent before it failed with report 7002.
        comeBackFromWeixin();
        assertFailed("H1", 1000, "微信未支付", "7002");
        assertEquals(3, server.received(AuthRoutes.ORDER_QUERY).size());

        pay("H2");
        server.auth.markPaid(cashier("H2"));
        // A Heepay link is rewritten to the Heepay payment page with its parameters kept verbatim;
        // its result also comes from the server after the player returns.
        go("http://quickpay_heepay/version=1&agent_id=a1&agent_bill_id=b1&agent_bill_time=20240101");
        assertEquals("https://pay.heepay.com/Payment/Index.aspx?version=1&agent_id=a1&agent_bill_id=b1&agent_bill_time=20240101",
                shadowOf(web).getLastLoadedUrl());
        comeBackFromWeixin();
        assertPaid("H2");
    }

    @Test
    public void paypalCancelledFailsAndPaidIsVerifiedByTheServer() throws Exception {
        signedInInZone();
        pay("P1");
        cashier("P1");
        // While PayPal answers unpaid, the result fails the order with report 6001.
        paypal();
        assertFailed("P1", 1000, "用户取消交易", "6001");

        com.paypal.android.sdk.payments.PaymentActivity.answerPaid(true);
        pay("P2");
        server.auth.markPaid(cashier("P2"));
        paypal();
        assertPaid("P2");
        // A paid PayPal result is checked with one PAYPAL_VERIFY request before the order
        // succeeds.
        assertEquals(1, server.received(AuthRoutes.PAYPAL_VERIFY).size());
    }

    @Test
    public void captchaDemandedByTheServerIsSolvedThenTheOrderIsSentAgain() throws Exception {
        signedInInZone();
        // The demandCaptcha value decides the captcha screen's flag extra: false for 200000, true
        // for 200001.
        server.auth.demandCaptcha(200000);
        pay("C1");
        CaptchaWebActivity captcha = screen(CaptchaWebActivity.class);
        assertFalse(shown.getBooleanExtra("flag", true));
        // Backing out of the captcha returns a result that fails the order with report 6031.
        captcha.onBackPressed();
        shadowOf(page).receiveResult(shown, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
        assertFailed("C1", 1000, "用户取消支付", "6031");

        server.auth.demandCaptcha(200001);
        pay("C2");
        captcha = screen(CaptchaWebActivity.class);
        assertTrue(shown.getBooleanExtra("flag", false));
        // The captcha WebView is the content view's first child; it loads the server's captcha
        // page for the challenge in the captchaInfo extra.
        WebView captchaPage = (WebView) ((ViewGroup) captcha.findViewById(android.R.id.content)).getChildAt(0);
        String challenge = ((CaptchaInfo) shown.getParcelableExtra("captchaInfo")).challenge;
        assertEquals(server.url() + "/captcha?challenge=" + challenge, shadowOf(captchaPage).getLastLoadedUrl());
        Object bridge = shadowOf(captchaPage).getJavascriptInterface("android");
        Method answer = bridge.getClass().getMethod("onCaptchaResult", String.class);
        answer.setAccessible(true);
        // Answering through the bridge sends the order again. The last ORDER_CREATE then carries
        // the challenge and validate "v1".
        answer.invoke(bridge, "{\"validate\":\"v1\",\"seccode\":\"v1|jordan\"}");
        shadowOf(page).receiveResult(shown, shadowOf(captcha).getResultCode(), shadowOf(captcha).getResultIntent());
        cashier("C2");
        List<Map<String, String>> orders = server.received(AuthRoutes.ORDER_CREATE);
        assertEquals(challenge, orders.get(orders.size() - 1).get("challenge"));
        assertEquals("v1", orders.get(orders.size() - 1).get("validate"));
        go("http://bilipaymentresult/success");
        assertPaid("C2");
    }

    @Test
    public void expiredSessionLogsInAgainThenPays() throws Exception {
        signedInInZone();
        UserLoader users = new UserLoader(game);
        UserParcelable user = users.load();
        // The first ORDER_CREATE still carries the expired token. The SDK then asks for a login
        // and opens a new payment page, which page() must adopt before cashier.
        user.access_token = "expired";
        users.saveUser(user);
        pay("R1");
        submit(screen(Login_RegActivity.class), "alice", "pw1");
        page(screen(PaymentActivity.class));
        cashier("R1");
        assertEquals("expired", server.received(AuthRoutes.ORDER_CREATE).get(0).get("access_key"));
        go("http://bilipaymentresult/success");
        assertPaid("R1");
    }

    @Test
    public void touristBindsAnAccountWhenTheServerAsksThenPays() throws Exception {
        uid = Long.parseLong(loginAsTourist().getString("uid"));
        enterZone();
        // After demandVerification, pay opens the login form with intent "tourist_bind". After
        // binding, a new payment page opens and the session is a full login.
        server.auth.demandVerification();
        pay("V1");
        Login_RegActivity bind = screen(Login_RegActivity.class);
        assertEquals("tourist_bind", shown.getStringExtra("intent"));
        submit(bind, "vera", "pw1");
        page(screen(PaymentActivity.class));
        cashier("V1");
        assertTrue(DynamicLoader.userHelper.checkIsLogined(game));
        go("http://bilipaymentresult/success");
        assertPaid("V1");
    }

    @Test
    public void leavingThePageCancels() throws Exception {
        signedInInZone();
        pay("Q1");
        cashier("Q1");
        page.onBackPressed();
        // Back brings up a dialog; confirming with its positive button cancels the order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFailed("Q1", 1000, "用户取消交易", "6001");

        // The system closes the page.
        pay("Q2");
        cashier("Q2");
        // Destroying the page without finishing it also cancels with report 6001, marked with
        // originMessage "activity_kill".
        pageController.pause().stop().destroy();
        assertFailed("Q2", 1000, "用户取消交易", "6001");
        assertEquals("activity_kill", reportOf("Q2", "6001").get("originMessage"));
    }

    // ---- helpers ----

    private void signedInInZone() throws InterruptedException {
        server.auth.addUser("alice", "pw1");
        uid = Long.parseLong(login("alice", "pw1").getString("uid"));
        enterZone();
    }

    private void enterZone() throws InterruptedException {
        // notifyZone takes effect asynchronously, so this waits until SdkConfig.zoneId reads z1;
        // pay is refused before that.
        sdk.notifyZone("g1", "s1", "r1", "z1");
        waitFor(() -> "z1".equals(SdkConfig.zoneId));
    }

    /** ObraTix.pay of out_trade_no, through PrePayActivity to the payment page. */
    private void pay(String outTradeNo) throws InterruptedException {
        // A new Order for each pay, so an earlier payment's result can't satisfy await.
        order = new Order();
        sdk.pay(uid, "alice", "hero", "z1", 600, 60, outTradeNo, "gems", "60 gems", "ext", "http://game.example/n",
                "sign-" + outTradeNo, order);
        // PrePayActivity opens first, then the payment page, which page() records.
        screen(PrePayActivity.class);
        page(screen(PaymentActivity.class));
    }

    private void page(PaymentActivity payment) {
        page = payment;
        pageController = controller;
        web = page.findViewById(AppContextHolder.id.webview);
        // The client is taken from the shadow so tests can call shouldOverrideUrlLoading and
        // onLoadResource directly, as the page's WebView would.
        client = shadowOf(web).getWebViewClient();
    }

    /** Android destroys the page once it has finished. */
    private void closed() {
        assertTrue(page.isFinishing());
        // A page that finished but wasn't destroyed yet is run through pause, stop and destroy. A
        // page that is already destroyed, as in the kill case, is left alone.
        if (!page.isDestroyed()) {
            pageController.pause().stop().destroy();
        }
    }

    /** Waits for the page to load the cashier of the server's order; returns the order number. */
    private String cashier(String outTradeNo) throws InterruptedException {
        // Both the server's order record and a loaded URL must exist; the order number is looked
        // up on the server by out_trade_no.
        waitFor(() -> server.auth.orderNoOf(outTradeNo) != null && shadowOf(web).getLastLoadedUrl() != null);
        String orderNo = server.auth.orderNoOf(outTradeNo);
        String url = shadowOf(web).getLastLoadedUrl();
        // For order number N the URL must begin with the server URL plus
        // /cashier?order_no=N&supportSdk=alipay&version=.
        assertTrue(url, url.startsWith(server.url() + "/cashier?order_no=" + orderNo + "&supportSdk=alipay&version="));
        return orderNo;
    }

    /** The cashier page navigates to url. */
    private void go(String url) {
        // Every link here must be intercepted; idling the main looper then runs what the page
        // posted.
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The weixin: link opens WeChat; the player comes back to the page. */
    private void comeBackFromWeixin() {
        go("weixin://wap/pay?prepayid=pp1");
        // The page starts an activity for the weixin: URL. Pausing and resuming the page then acts
        // as the player coming back, which makes the page query the server.
        Intent weixin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("weixin://wap/pay?prepayid=pp1", weixin.getDataString());
        pageController.pause().resume();
    }

    /** WeChat's callback screen tells the page the result. */
    private void weiPay(int errCode) {
        // The broadcast is limited to the game's package and carries the result code and an empty
        // message.
        game.sendBroadcast(new Intent("wei_pay").setPackage(game.getPackageName())
                .putExtra("wei_pay_result", errCode).putExtra("wei_pay_result_message", ""));
    }

    /** The PayPal screen the page started answers, and the page gets its result. */
    private void paypal() throws InterruptedException {
        go("http://quickpay_paypal/amount=6.00&currency=USD&item_name=gems");
        Activity paypal = screen(com.paypal.android.sdk.payments.PaymentActivity.class);
        // amount=6.00 from the link reaches the PayPal screen as EXTRA_AMOUNT.
        assertEquals("6.00", shown.getStringExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_AMOUNT));
        // The PayPal screen's result is handed to the page by hand, as Robolectric doesn't return
        // it.
        shadowOf(page).receiveResult(shown, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
    }

    private void assertPaid(String outTradeNo) throws InterruptedException {
        // Success means the game got the server's order number for this out_trade_no.
        assertEquals(server.auth.orderNoOf(outTradeNo), order.await().bsTradeNo);
        assertEquals(outTradeNo, order.outTradeNo);
        closed();
    }

    /** The game got error (code, message); the pay report of the failure carries reportCode. */
    private void assertFailed(String outTradeNo, int code, String message, String reportCode) throws InterruptedException {
        // await returns once outTradeNo is set, by onSuccess or by onFailed.
        assertEquals(outTradeNo, order.await().outTradeNo);
        assertEquals(code, order.error.getErrorCode());
        assertEquals(message, order.error.getErrorMessage());
        closed();
        assertNotNull(reportOf(outTradeNo, reportCode));
    }

    /** The pay report of out_trade_no with this code, once it arrives. */
    private Map<String, String> reportOf(String outTradeNo, String code) throws InterruptedException {
        waitFor(() -> findReport(outTradeNo, code) != null);
        return findReport(outTradeNo, code);
    }

    /**
     * Returns the first pay report whose out_trade_no and code both match, or null if none has
     * arrived yet.
     */
    private Map<String, String> findReport(String outTradeNo, String code) {
        for (Map<String, String> r : server.reports.of("pay")) {
            if (outTradeNo.equals(r.get("out_trade_no")) && code.equals(r.get("code"))) {
                return r;
            }
        }
        return null;
    }

    /** What the SDK answered the game's OrderCallbackListener. */
    private static final class Order implements OrderCallbackListener {
        /**
         * The fields are volatile because a callback may run on another thread while await polls
         * them.
         */
        volatile String outTradeNo;
        volatile String bsTradeNo;
        volatile ObraTixError error;

        @Override
        public void onSuccess(String outTradeNo, String bsTradeNo) {
            this.bsTradeNo = bsTradeNo;
            // outTradeNo is written last because await stops as soon as it is non-null, and by
            // then bsTradeNo is already set.
            this.outTradeNo = outTradeNo;
        }

        @Override
        public void onFailed(String outTradeNo, ObraTixError error) {
            // error is set before outTradeNo for the same reason as in onSuccess.
            this.error = error;
            this.outTradeNo = outTradeNo;
        }

        @Override
        public void onError(String outTradeNo, ObraTixError error) {
            // onError is handled exactly like onFailed.
            onFailed(outTradeNo, error);
        }

        /** Runs the main looper, its delayed tasks too, until the game has the result (at most 30 s). */
        Order await() throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            while (outTradeNo == null && System.currentTimeMillis() < end) {
                // idleFor moves the looper clock 500 ms ahead, so delayed main-thread tasks run;
                // the short sleep gives background threads time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(25);
            }
            assertNotNull("no pay result", outTradeNo);
            return this;
        }
    }
}
