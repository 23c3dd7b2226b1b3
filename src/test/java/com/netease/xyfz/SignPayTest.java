/*
 * Drives the sign-and-pay flow end to end under Robolectric against the stub routes. Each test
 * logs a player in, sets the SIGN_PAY prop through the game's JS, creates an order on
 * MpayPayRoutes and pays it. It then follows the activities the flow opens, changes order or
 * contract state on the routes at chosen moments, and checks the payResult event the game
 * receives. until advances the main looper's clock so the pages' polling and background requests
 * can move on, and returnsToGame ends every flow the same way. Each test logs in with its own
 * account so contracts and e-card balances left on the routes by one test do not reach another.
 */
package com.netease.xyfz;

import static com.netease.xyfz.PaymentTest.back;
import static com.netease.xyfz.PaymentTest.login;
import static com.netease.xyfz.PaymentTest.next;
import static com.netease.xyfz.PaymentTest.pay;
import static com.netease.xyfz.PaymentTest.tap;
import static com.netease.xyfz.PaymentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.ntunisdk.base.ConstProp;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.MpayPayRoutes;
import stubserver.MpayRoutes;

/**
 * With the game's prop SIGN_PAY the order is paid through a pay contract: the sign-and-pay
 * page, a sign method, the contract's code, the order's result, the result in JS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class SignPayTest extends MpayPayFixture {

    /** Lets the main looper run, its clock going on (the pages poll every few seconds), until done holds. */
    static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // At most 250 rounds, each sleeping 20 ms of real time so requests on other threads can
        // finish and then idling the looper 200 ms of its clock: up to about 50 s of looper time
        // and 5 s of wall time. Hitting the bound returns silently, which is why callers assert
        // the condition again afterwards.
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** The sign-and-pay page of a new order. */
    private Activity signPage(Game game, String orderId) throws Exception {
        // The prop goes in through the JS bridge before pay, so that paying the order is expected
        // to open the dispatch page whose action is asserted below.
        game.js("unisdkSetProp", "[1,\"SIGN_PAY\",1]");
        // Every order here is for game "g123", price "6.00" and product "60 gems"; the tests look
        // for "60 gems" among the page's texts.
        MpayPayRoutes.createOrder("g123", orderId, "6.00", "60 gems");
        Activity page = pay(game, orderId);
        assertEquals("SignPayDispatchActivity", page.getIntent().getAction());
        return page;
    }

    /**
     * No contract yet: the page offers the first sign method this device can use (Alipay by scan,
     * the Alipay app being absent); its code page shows the service's code for the order; once the
     * user has signed and paid in Alipay, the order's result page says so and the game hears it.
     */
    @Test
    public void signingByCodePaysTheOrderAndReachesJs() throws Exception {
        Game game = Game.start();
        login(game, 1, "code-signer@example.com"); // its own account: the contract it signs stays on it in the stand-in
        Activity page = signPage(game, "ord-s1");
        // The message is the full list of shown texts, so a failure prints what the page actually
        // showed.
        assertTrue(texts(page).toString(), texts(page).containsAll(java.util.Arrays.asList("签约并支付", "60 gems", "支付宝")));
        tap(page, "确认支付");
        Activity flow = next(page);
        assertEquals("SignPayDispatchQrCodeActivity", flow.getIntent().getAction());
        // The code page is the activity the QR dispatch page starts next.
        final Activity code = next(flow);
        // The QR image arrives asynchronously: wait for a BitmapDrawable, then assert it, since
        // until gives up silently.
        until(() -> ((ImageView) code.findViewById(R.id.netease_mpay__img_qr_code)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) code.findViewById(R.id.netease_mpay__img_qr_code)).getDrawable() instanceof BitmapDrawable);
        assertTrue(texts(code).toString(), texts(code).contains("支付宝"));

        // the contract stays unsigned until the user signs in the pay app
        PaymentTest.settle();
        assertFalse(code.isFinishing());
        // The contract is marked signed for the logged-in uid, read from the SDK's UID prop, and
        // the order is marked paid; the code page's polling then sees both and finishes.
        MpayPayRoutes.markSigned(SdkMgr.getInst().getPropStr(ConstProp.UID));
        MpayPayRoutes.markPaid("ord-s1");
        until(code::isFinishing);
        // Going back from the finished code page lands on the flow page, which then shows the
        // result.
        back(code, flow);
        // Code 2 is the success result, and both success texts must be shown.
        returnsToGame(game, flow, page, 2, "ord-s1", "签约并支付成功", "支付成功");
    }

    /**
     * A signed contract that does not pay in real time: the sign-and-pay flow pays the order on its channel (the
     * wallet, which the service opened for it); the user leaving epay's cashier leaves the result unknown: the flow asks
     * the order, which is not paid, and the game hears the payment failed, its result unknown.
     */
    @Test
    public void contractWithoutRealtimePayPaysOnTheOrdersChannel() throws Exception {
        Game game = Game.start();
        login(game, 1, "contract-player@example.com"); // its own account: no contract of the other tests
        // The contract exists before the order, so the page shows the signed state asserted below
        // and the confirm goes to the channel page instead of a code page.
        MpayPayRoutes.signContract(SdkMgr.getInst().getPropStr(ConstProp.UID), 1, false);
        game.js("unisdkSetProp", "[1,\"SIGN_PAY\",1]");
        // Limiting the order to the single channel "epay" decides where the flow pays; the
        // payMethod assertion below confirms the service opened the order there.
        MpayPayRoutes.createOrder("g123", "ord-s3", "6.00", "60 gems").channels = new String[]{"epay"};
        stubserver.EpayCardRoutes.putOrder("ord-s3", "6.00"); // the billing side's order at epay
        Activity page = pay(game, "ord-s3");
        assertTrue(texts(page).toString(), texts(page).containsAll(java.util.Arrays.asList("已签约", "支付宝")));
        tap(page, "确认支付");
        Activity flow = next(page);
        assertEquals("SignPayDispatchPayChannelActivity", flow.getIntent().getAction());
        // Waits for the epay cashier activity to be started by the flow.
        Activity cashier = PayChannelPagesTest.startedUntil("com.netease.epay.sdk.pay.ui.PayingActivity");
        assertEquals("epay", MpayPayRoutes.order("ord-s3").payMethod);
        cashier.onBackPressed(); // the user leaves the wallet: epay's failure
        // Code 3 is the failure result; its reason tells an unknown result apart from a refusal.
        JSONObject failed = returnsToGame(game, flow, page, 3, "ord-s3", "暂未查询到支付结果");
        assertEquals("pay result unknown", failed.getString("reason"));
    }

    /**
     * An e-card contract without real-time pay for an order paid meanwhile (on another device): the flow finds the
     * order paid and opens the e-card pay page, which loads the service's page for the order; the user leaving it
     * makes the flow ask the order, which is paid: the success page, and the game hears it.
     */
    @Test
    public void ecardOrderPaidMeanwhileOpensTheEcardPayPage() throws Exception {
        Game game = Game.start();
        login(game, 1, "ecard-contract-player@example.com"); // its own account: no contract or balance of the other tests
        String uid = SdkMgr.getInst().getPropStr(ConstProp.UID);
        MpayPayRoutes.signContract(uid, 1, false);
        MpayPayRoutes.creditEcard(uid, 60);
        game.js("unisdkSetProp", "[1,\"SIGN_PAY\",1]");
        MpayPayRoutes.createOrder("g123", "ord-s4", "6.00", "60 gems").channels = new String[]{"ecard"};
        Activity page = pay(game, "ord-s4");
        // Paid after the page opened but before the confirm: the flow only finds out when it
        // checks the order.
        MpayPayRoutes.markPaid("ord-s4");
        tap(page, "确认支付");
        Activity flow = next(page);
        assertEquals("SignPayDispatchPayChannelActivity", flow.getIntent().getAction());
        // The flow starts EcardActivity asynchronously; opened only peeks, so next(flow) still
        // takes it.
        until(() -> opened(flow, "EcardActivity"));
        Activity ecard = next(flow);
        assertEquals("EcardActivity", ecard.getIntent().getAction());
        android.webkit.WebView web = ecard.findViewById(R.id.netease_mpay__web_page_webview);
        // String.valueOf keeps the check from failing while nothing has been loaded yet and the
        // URL is null.
        until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("ecard_pay"));
        // Requires exactly the ecard_pay page with a word-character sig and this order's id as the
        // last parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches(".*/mpay/pages/ecard_pay\\?sig=\\w+&order_id=ord-s4"));
        ecard.onBackPressed();
        // One back press finishes the e-card page; back then returns to the flow.
        assertTrue(ecard.isFinishing());
        back(ecard, flow);
        // Code 2: the order was paid meanwhile, so the check after leaving finds it paid.
        returnsToGame(game, flow, page, 2, "ord-s4", "签约并支付成功");
    }

    /**
     * A signed contract without real-time pay whose channel pay fails: the login expired (the e-card's paid check and the
     * wallet's order are refused), the e-card balance spent meanwhile (the service refuses the e-card pay), the Alipay
     * app absent (its page reports an error). Each ends on the failure page, and the game hears the payment failed.
     */
    @Test
    public void failedOrRefusedChannelPayEndsOnTheFailurePage() throws Exception {
        Game game = Game.start();
        login(game, 1, "ecard-contract-player2@example.com"); // its own account: no contract or balance of the other tests
        String uid = SdkMgr.getInst().getPropStr(ConstProp.UID);
        MpayPayRoutes.signContract(uid, 1, false);
        MpayPayRoutes.creditEcard(uid, 60);
        game.js("unisdkSetProp", "[1,\"SIGN_PAY\",1]");
        // The device id is needed to revoke this player's tokens on the routes.
        String device = MpayRoutes.registerDevice("g123", "udid-pay").id;
        // The revocation runs between the page and its confirm, so the page itself opened with a
        // valid login.
        failsOnChannel(game, "ord-s5", "ecard", () -> MpayRoutes.revokeTokens(uid, device));
        // A fresh login after each revocation, so the next order starts logged in.
        login(game, 1, "ecard-contract-player2@example.com");
        failsOnChannel(game, "ord-s6", "epay", () -> MpayRoutes.revokeTokens(uid, device));
        login(game, 1, "ecard-contract-player2@example.com");
        // Takes back the 60 credited above, so the e-card pay is refused once the order is
        // confirmed.
        failsOnChannel(game, "ord-s7", "ecard", () -> MpayPayRoutes.creditEcard(uid, -60));
        // The order was already opened on the e-card channel before the service refused the
        // payment.
        assertEquals("ecard", MpayPayRoutes.order("ord-s7").payMethod);
        // Nothing runs meanwhile: this channel fails by itself, its app being absent.
        failsOnChannel(game, "ord-s8", "alipay", () -> { });
    }

    /**
     * The flow's result page, once it shows these texts: its "返回游戏" ends the sign-and-pay page, and the game hears
     * the order's payResult with that code.
     */
    private static JSONObject returnsToGame(Game game, Activity flow, Activity page, int code, String orderId, String... shown) throws Exception {
        // Wait first, then assert with the shown texts as the message, since until can time out
        // silently.
        until(() -> texts(flow).containsAll(java.util.Arrays.asList(shown)));
        assertTrue(texts(flow).toString(), texts(flow).containsAll(java.util.Arrays.asList(shown)));
        tap(flow, "返回游戏");
        // After the tap the flow finishes; back returns to the sign-and-pay page, which must be
        // finishing too.
        back(flow, page);
        assertTrue(page.isFinishing());
        // The game's payResult carries both the code and the order id, each checked against this
        // order.
        JSONObject result = game.event("payResult");
        assertEquals(code, result.getInt("code"));
        assertEquals(orderId, result.getString("orderId"));
        return result;
    }

    /** Whether the page last opened (from any) is the page of that name. */
    private static boolean opened(Activity any, String page) {
        // Peeks without consuming the started intent, so a later next(any) can still take that
        // activity.
        return page.equals(shadowOf(any).peekNextStartedActivity().getAction());
    }

    /** The sign-and-pay of a new order on its one channel, with meanwhile run between the page and its confirm, failing. */
    private static void failsOnChannel(Game game, String orderId, String channel, Runnable meanwhile) throws Exception {
        MpayPayRoutes.createOrder("g123", orderId, "6.00", "60 gems").channels = new String[]{channel};
        Activity page = pay(game, orderId);
        meanwhile.run();
        tap(page, "确认支付");
        Activity flow = next(page);
        // Any other first page is the channel's own activity, started straight from the flow.
        if (!opened(flow, "SignPayDispatchPayChannelActivity")) {
            back(next(flow), flow); // a channel's own page (Alipay's): it reports back at once
        }
        // Every channel failure here ends with code 3 and the failure text.
        returnsToGame(game, flow, page, 3, orderId, "支付失败");
    }

    /**
     * A login the service no longer knows: the page shows the service's message, its OK ends the
     * payment as a logout, which the game hears as failed.
     */
    @Test
    public void expiredLoginEndsTheSignPayAsLoggedOut() throws Exception {
        Game game = Game.start();
        login(game);
        // The tokens are revoked before the order is paid, so the service already refuses the
        // login when the page loads.
        MpayRoutes.revokeTokens(SdkMgr.getInst().getPropStr(ConstProp.UID), MpayRoutes.registerDevice("g123", "udid-pay").id);
        Activity page = signPage(game, "ord-s2");
        // The expiry message comes in a dialog shown once the page's request fails.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("登录已过期，请重新登录", ((TextView) alert.findViewById(R.id.netease_mpay__alert_message)).getText().toString());
        // The positive button ends the payment; the page then finishes on its own.
        alert.findViewById(R.id.netease_mpay__alert_positive).performClick();
        until(page::isFinishing);
        assertTrue(page.isFinishing());
        JSONObject failed = game.event("payResult");
        // Code 3: the game hears a failed payment for this order.
        assertEquals(3, failed.getInt("code"));
        assertEquals("ord-s2", failed.getString("orderId"));
    }
}
