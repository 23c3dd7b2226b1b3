/*
 * Runs an order from the game's paymentRequest through checkstand style 1 to each channel's own
 * pay page: WeChat, the bank card link page, QR pay and the wallet handed to epay. Pages are built
 * one by one from the intents their parents started, using PaymentTest's helpers. Results are
 * passed back by hand with receiveResult, and settle lets the stub server's answers land before
 * each check. startedUntil reads the application's queue, which is where epay's activities appear.
 */
package com.netease.xyfz;

import static com.netease.xyfz.PaymentTest.back;
import static com.netease.xyfz.PaymentTest.login;
import static com.netease.xyfz.PaymentTest.next;
import static com.netease.xyfz.PaymentTest.pay;
import static com.netease.xyfz.PaymentTest.settle;
import static com.netease.xyfz.PaymentTest.tap;
import static com.netease.xyfz.PaymentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.netease.mpay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.MpayPayRoutes;

/** The checkstand's channel choice opens the WeChat and the link (bank card) pay pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class PayChannelPagesTest extends MpayPayFixture {

    @Before
    public void useCheckstand() {
        // Every test here starts on checkstand style 1; PaymentTest switches the routes to styles
        // 2 and 3 for the other checkstands.
        MpayPayRoutes.useCheckstand("g123", 1);
    }

    /**
     * The channel page is two pages on from the checkstand: the result page opens first and is the
     * one that starts the channel's page.
     */
    private Activity channelPage(String orderId, String channel) throws Exception {
        return next(resultPage(orderId, channel));
    }

    /**
     * Starts a new game and login, creates the order, picks the channel by its label and confirms.
     * It returns the first page the checkstand starts.
     */
    private Activity resultPage(String orderId, String channel) throws Exception {
        Game game = Game.start();
        login(game);
        MpayPayRoutes.createOrder("g123", orderId, "6.00", "60 gems");
        Activity checkstand = pay(game, orderId);
        // Only the WeChat channel is tapped without first expanding the channel list; every other
        // label is reached after show_more_channel.
        if (!"微信支付".equals(channel)) {
            checkstand.findViewById(R.id.netease_mpay__show_more_channel).performClick();
            settle();
        }
        tap(checkstand, channel);
        tap(checkstand, "确认支付");
        return next(checkstand);
    }

    /** Without WeChat the checkstand refuses the channel with WeChat's "not installed" and opens no page. */
    @Test
    public void wechatPayWithoutWeChatIsRefusedAtTheCheckstand() throws Exception {
        Game game = Game.start();
        login(game);
        MpayPayRoutes.createOrder("g123", "ord-w1", "6.00", "60 gems");
        Activity checkstand = pay(game, "ord-w1");
        tap(checkstand, "微信支付");
        tap(checkstand, "确认支付");
        assertEquals("未安装微信，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        // No page was started after the checkstand: the latest started intent is still the
        // checkstand's own.
        assertEquals("SelectPayChannelActivity", shadowOf(checkstand).peekNextStartedActivity().getAction());
    }

    /**
     * With a WeChat app on the device the page asks the service how to pay the order (its web pay
     * page here), loads it, hands the page's WeChat link to WeChat; once WeChat's window has come
     * and gone, the order goes to the result page.
     */
    @Test
    public void wechatPayHandsTheOrderToWeChatThenToTheResultPage() throws Exception {
        // a WeChat app that opens its weixin: links
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.WeixinLinkActivity");
        // Registering an activity that handles weixin: VIEW links makes WeChat resolvable on the
        // device. This lets the checkstand accept the channel and gives the page's link an
        // activity to open.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(wechat);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("weixin");
        pm.addIntentFilterForActivity(wechat, links);
        // As in channelPage, the WeChat page is the result page's next start.
        Activity result = resultPage("ord-w2", "微信支付");
        Activity page = next(result);
        assertEquals("WechatPayActivity", page.getIntent().getAction());
        assertEquals("weixinpay", MpayPayRoutes.order("ord-w2").payMethod);
        WebView web = page.findViewById(R.id.netease_mpay__link_pay_webview);
        assertEquals(server.url() + "/mpay/pay/h5/ord-w2", shadowOf(web).getLastLoadedUrl());
        // Returning true means the page's client handles the weixin: link itself instead of the
        // WebView loading it. The link is then sent out as the data of a started activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=p1"));
        assertEquals("weixin://wap/pay?prepayid=p1", shadowOf(page).getNextStartedActivity().getDataString());
        // Lets one second of main-looper time pass after the hand-off, before the focus changes
        // below.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // WeChat's window comes and goes
        page.onWindowFocusChanged(false);
        page.onWindowFocusChanged(true);
        settle();
        // The page finishes after the focus round trip. back then hands its result to the result
        // page, which shows the processing message while the order is unpaid.
        assertTrue(page.isFinishing());
        back(page, result);
        settle();
        assertTrue(texts(result).toString(), texts(result).contains("支付处理中，请稍候"));
        // The order stays unpaid until markPaid. The two settle rounds after it give the result
        // page time to poll again and show the price.
        MpayPayRoutes.markPaid("ord-w2");
        settle();
        settle();
        assertTrue(texts(result).toString(), texts(result).contains("￥6.00"));
    }

    /** Bank card pays on the service's web page: the link page loads the pay link the service gives for the order. */
    @Test
    public void bankCardPayLoadsTheServiceLink() throws Exception {
        Activity link = channelPage("ord-b1", "银行卡");
        assertEquals("SimplePayActivity", link.getIntent().getAction());
        WebView web = link.findViewById(R.id.netease_mpay__link_pay_webview);
        // Only the URL up to sign= is checked, so the signature's value does not affect the test.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/mpay/pay/link/ord-b1?sign="));
        // Confirming the bank card channel makes the service record tenpay as the order's method.
        assertEquals("tenpay", MpayPayRoutes.order("ord-b1").payMethod);
    }

    /**
     * QR pay: the page shows the service's code for the order and polls the order; once it is paid
     * elsewhere the page hands the success to the result page, and the game hears it.
     */
    @Test
    public void qrPayPollsTheOrderUntilPaidAndReachesJs() throws Exception {
        Game game = Game.start();
        login(game);
        MpayPayRoutes.createOrder("g123", "ord-q1", "6.00", "60 gems");
        Activity checkstand = pay(game, "ord-q1");
        checkstand.findViewById(R.id.netease_mpay__show_more_channel).performClick();
        settle();
        tap(checkstand, "支付宝扫码");
        tap(checkstand, "确认支付");
        Activity result = next(checkstand);
        Activity qr = next(result);
        // As with the other channels, the result page comes first and the QR page is its next
        // start.
        assertEquals("QrCodePayActivity", qr.getIntent().getAction());
        assertTrue(texts(qr).toString(), texts(qr).containsAll(java.util.Arrays.asList("￥6.00", "支付宝")));
        android.widget.ImageView code = qr.findViewById(R.id.netease_mpay__img_qr_code);
        // The code image must be both shown and filled. One settle later the page must still be
        // open, because the order is not yet paid.
        assertTrue(code.isShown() && code.getDrawable() != null);
        settle();
        assertFalse(qr.isFinishing());
        MpayPayRoutes.markPaid("ord-q1");
        // Allows up to five settle rounds for the page's polling to see the paid order and finish;
        // the assertion below fails if it never does.
        for (int i = 0; i < 5 && !qr.isFinishing(); i++) settle();
        assertTrue(qr.isFinishing());
        back(qr, result);
        // Code 2 is what the game hears for a paid order, as in PaymentTest's mobile card flow.
        assertEquals(2, PaymentTest.returnToGame(game, result, checkstand, "￥6.00").getInt("code"));
    }

    /**
     * The NetEase wallet channel hands the order the service opened for it to epay: epay's cashier
     * shows the order's pay methods; the user leaving it is epay's failure, shown on the result page and heard by the game.
     */
    @Test
    public void walletPayHandsTheOrderToEpayAndItsAnswerToTheResultPage() throws Exception {
        Game game = Game.start();
        login(game);
        MpayPayRoutes.createOrder("g123", "ord-e1", "6.00", "60 gems");
        stubserver.EpayCardRoutes.putOrder("ord-e1", "6.00"); // the billing side's order at epay
        Activity checkstand = pay(game, "ord-e1");
        checkstand.findViewById(R.id.netease_mpay__show_more_channel).performClick();
        settle();
        tap(checkstand, "钱包");
        tap(checkstand, "确认支付");
        // Confirming records epay as the order's method before any epay page is built.
        assertEquals("epay", MpayPayRoutes.order("ord-e1").payMethod);
        // epay starts its activities from the application, so startedUntil builds each started one
        // until it reaches PayingActivity.
        Activity cashier = startedUntil("com.netease.epay.sdk.pay.ui.PayingActivity");
        // epay's pay method chooser (a dialog fragment of its own window) offers the order's methods
        java.util.List<String> methods = new java.util.ArrayList<>();
        // The method chooser lives in a dialog fragment, so its texts are gathered from every
        // fragment's view with collectAll, which ignores visibility.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) cashier).getSupportFragmentManager().getFragments()) {
            if (f.getView() != null) PaymentTest.collectAll(f.getView(), methods);
        }
        assertTrue(methods.toString(), methods.containsAll(java.util.Arrays.asList("支付方式", "账户余额（¥0.00）", "余额不足")));
        // Backing out of the cashier plays the user leaving, which epay answers as a failure.
        cashier.onBackPressed();
        settle();
        // The result page is also taken from the application's queue, after epay's answer has
        // settled.
        Activity result = startedUntil("com.netease.mpay.pay.activity.MpayPayActivity");
        assertEquals("PayResultActivity", result.getIntent().getAction());
        assertTrue(texts(result).toString(), texts(result).contains("支付失败"));
        tap(result, "返回游戏");
        // Results are passed back by hand, from the result page to the checkstand and then from
        // the checkstand to the game's client. Code 3 is the failure the game hears.
        shadowOf(checkstand).receiveResult(result.getIntent(), shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        settle();
        shadowOf(game.client).receiveResult(checkstand.getIntent(), shadowOf(checkstand).getResultCode(), shadowOf(checkstand).getResultIntent());
        settle();
        assertEquals(3, game.event("payResult").getInt("code"));
    }

    /** Starts the activities started from the app (epay starts its own from the app context) until one of the class; that one. */
    static Activity startedUntil(String className) throws Exception {
        // Each of up to 10 rounds either builds and shows the next started activity, so activities
        // started before the wanted one still run, or settles when nothing is queued. It returns
        // null when the class never appears.
        for (int i = 0; i < 10; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                settle();
                continue;
            }
            // The intent must name its component. The class is loaded by name, which also lets
            // epay's own activities be built.
            Activity a = org.robolectric.Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle();
            if (className.equals(intent.getComponent().getClassName())) return a;
        }
        return null;
    }
}
