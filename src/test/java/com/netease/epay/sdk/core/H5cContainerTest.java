/*
 * Tests the H5 container under Robolectric. The stub's register answer sends the account's
 * add-card flow to an H5 page. The launch callback then routes "card" from the activity it is
 * given, and the router opens H5CWebViewActivity. call talks to the page the way its script would:
 * it builds the JSON EPNB sends, passes it to the bridge interface registered on the web view, and
 * reads back the JavaScript the container ran. The card route's results go to results.
 * pageController keeps the page's lifecycle so a test or tearDown can destroy it.
 */
package com.netease.epay.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.hybrid.molt.JsBridge;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.ui.H5CWebViewActivity;
import com.netease.epay.sdk.h5c.view.H5cWebView;
import com.netease.epay.sdk.model.BizType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.EpayRoutes;
import stubserver.EpayWalletRoutes;
import stubserver.StubServer;

/**
 * The H5 container, reached as the router sends a flow ("card") to its H5 page when the server's
 * routes say so; the page talks to it through the JS bridge (EPNB._callNative).
 */
@RunWith(RobolectricTestRunner.class)
public class H5cContainerTest {
    private StubServer server;
    /**
     * Results of the card route. One entry means the flow has ended.
     */
    private final List<ControllerResult> results = new ArrayList<>();
    private FragmentActivity host;
    /**
     * Kept so tearDown can destroy the H5 page. A test may destroy it itself to end the flow
     * without a result.
     */
    private ActivityController<? extends Activity> pageController;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        EpayWalletRoutes.install(server);
        CoreData.lastActionTime = 0;
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Skipped if the test has already destroyed the page, which avoids destroying it twice.
        if (pageController != null && !pageController.get().isDestroyed()) {
            pageController.pause().stop().destroy();
        }
        server.stop();
        EpayRoutes.reset();
        EpayWalletRoutes.reset();
    }

    /** Registers, then routes "card", the register answer's routes sending the account's adding a card to its H5 page. */
    private H5CWebViewActivity openAddCard(String accountId) throws Exception {
        // Must run before the launch, because the register answer reads the account's H5 routes.
        EpayRoutes.routeToH5(accountId, "card.add");
        EpayHelper.initUser(UserCredentials.initWithAccountId(accountId));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
        Epay.launchSdk(host, null, Epay.checkClientArgus(host), BizType.BIZ_ADD_CARD, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // The uuid passed here comes back from getH5cBasicInfo as card_uuid.
                ControllerRouter.route("card", result.activity, ControllerJsonBuilder.getCardJson(false, 3, "uuid_1"), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        results.add(result);
                    }
                });
            }
        }, true, false);
        // Builds every started activity and returns the first H5 page, keeping its controller.
        // Returns null after 300 rounds.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup();
                if (c.get() instanceof H5CWebViewActivity) {
                    pageController = c;
                    return (H5CWebViewActivity) c.get();
                }
                continue;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** What the page's bridge script sends for EPNB.invoke(command, callback, msg). */
    private String call(H5CWebViewActivity page, String command, JSONObject msg) throws Exception {
        H5cWebView webView = page.getWebView();
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("EPNB");
        bridge._callNative(new JSONObject().put("command", command).put("callbackId", "cb_" + command)
                .put("data", new JSONObject().put("msg", msg).put("v", "3")).toString());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void addCardRoutedToItsPageAndThePageResultEndsTheFlow() throws Exception {
        H5CWebViewActivity page = openAddCard("acct_h1");
        assertNotNull(page);
        // The loaded URL is the stub's address, then EpayRoutes.BASE, then h5/ and the route name.
        assertEquals(server.url() + EpayRoutes.BASE + "h5/card.add", shadowOf(page.getWebView()).getLastLoadedUrl());

        String info = call(page, "getH5cBasicInfo", new JSONObject());
        assertTrue(info, info.contains("cb_getH5cBasicInfo") && info.contains("card_uuid") && info.contains("uuid_1"));

        // shouldExit true ends the flow: the code and the data's quickPayId reach the route's
        // callback, and the page finishes.
        call(page, "setH5CBusinessResult", new JSONObject().put("code", "000000").put("msg", "绑卡成功")
                .put("data", new JSONObject().put("quickPayId", "qp_1")).put("shouldExit", true));
        assertEquals(1, results.size());
        assertEquals("000000", results.get(0).code);
        assertEquals("qp_1", results.get(0).otherParams.optString("quickPayId"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void storageIsSharedUntilTheFlowEnds() throws Exception {
        H5CWebViewActivity page = openAddCard("acct_h2");
        call(page, "setH5CStorage", new JSONObject().put("key", "step").put("value", "2"));
        // Storage set through the bridge can be read back under the same key.
        assertTrue(call(page, "getH5CStorage", new JSONObject().put("key", "step")).contains("\"value\":\"2\""));
        // A get with no key is answered with the error text, not silence.
        assertTrue(call(page, "getH5CStorage", new JSONObject()).contains("key is null"));
        // Even an unknown command gets an answer under its callbackId.
        assertTrue(call(page, "noSuchCommand", new JSONObject()).contains("cb_noSuchCommand"));
    }

    @Test
    public void backKeyGoesToThePageWhileInterceptedAndClosingWithoutResultIsAnAbort() throws Exception {
        H5CWebViewActivity page = openAddCard("acct_h3");
        // While interception is on, back is passed to the page, which sees its
        // setH5CBackInterceptor callback, and the activity stays open.
        call(page, "setH5CBackInterceptor", new JSONObject().put("intercept", true));
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        assertTrue(shadowOf(page.getWebView()).getLastEvaluatedJavascript().contains("cb_setH5CBackInterceptor"));

        call(page, "setH5CBackInterceptor", new JSONObject().put("intercept", false));
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // Destroying the page without any business result ends the flow once, with code FC0000.
        pageController.pause().stop().destroy();
        assertEquals(1, results.size());
        assertEquals("FC0000", results.get(0).code);
    }

    @Test
    public void openedPageGivesItsResultBackToItsOpenerAndTheFlowGoesOn() throws Exception {
        H5CWebViewActivity first = openAddCard("acct_h4");
        call(first, "openH5cWebView", new JSONObject().put("url", server.url() + "/h5/bind-card/sms")
                .put("pageInitData", new JSONObject().put("bankId", "B01")).put("acceptPageResult", true));
        // The opened page is started for a result, so its intent is read from the opener's queue
        // of result starts.
        Intent next = shadowOf(first).getNextStartedActivityForResult().intent;
        ActivityController<H5CWebViewActivity> second = Robolectric.buildActivity(H5CWebViewActivity.class, next).setup();
        // The second page shares the opener's controller id and receives the pageInitData it was
        // given.
        assertEquals(first.getH5cControllerId(), second.get().getH5cControllerId());
        assertEquals("B01", second.get().getPageInitData().optString("bankId"));

        call(second.get(), "setPageResult", new JSONObject().put("data", new JSONObject().put("signed", true)));
        second.get().finish();
        // Robolectric does not pass results between activities built separately, so the second
        // page's result code and intent are handed to the opener by hand.
        shadowOf(first).receiveResult(next, shadowOf(second.get()).getResultCode(), shadowOf(second.get()).getResultIntent());
        second.pause().stop().destroy();
        // The idle runs the opener's result handling, which answers the page under its
        // openH5cWebView callback.
        shadowOf(Looper.getMainLooper()).idle();
        String reply = shadowOf(first.getWebView()).getLastEvaluatedJavascript();
        assertTrue(reply, reply.contains("cb_openH5cWebView") && reply.contains("signed"));
        // The opener is still open, so closing the second page ends nothing.
        assertTrue(results.isEmpty());
        assertFalse(first.isFinishing());
    }
}
