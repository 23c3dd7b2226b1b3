/*
 * Drives the H5 face check end to end against a local StubServer. setUp installs the payment and
 * card routes and the account's identity. Each leave test starts uePay, routes "face" through
 * ControllerRouter once the first event arrives, opens every activity the app starts and presses
 * back on the face page. The results list gathers what the face controller hands back, and the
 * events list gathers what uePay reports. tearDown stops the server and resets both route sets so
 * the next test starts from empty routes.
 */
package com.netease.epay.sdk.face_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.face_base.ui.FaceWebViewActivity;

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

import stubserver.EpayCardRoutes;
import stubserver.EpayRoutes;
import stubserver.StubServer;

/**
 * The face check ("face" routes to the H5 check, no native face SDK): the identity goes up and
 * the provider's page opens at the address the server gave for the check; leaving the page is the
 * user giving up, which ends the check.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceH5Test {
    private StubServer server;
    private final List<EpayEvent> events = new ArrayList<>();
    private final List<ControllerResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        EpayCardRoutes.install(server);
        EpayCardRoutes.setIdentity("acct_face", "张三");
        // This is a static field, set here so each test starts from the same value rather than
        // whatever an earlier test in the process left.
        CoreData.lastActionTime = 0;
        EpayHelper.initUser(UserCredentials.initWithAccountId("acct_face"));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
    }

    @After
    public void tearDown() {
        server.stop();
        EpayRoutes.reset();
        EpayCardRoutes.resetCards();
    }

    @Test
    public void faceCheckOpensTheProviderPageAndLeavingItGivesUp() throws Exception {
        leaveFacePage(false);
    }

    @Test
    public void leavingTheFacePageAfterARotationStillGivesUp() throws Exception {
        leaveFacePage(true);
    }

    @Test
    public void rotatingAPageThatEndsTheSdkWhenClosedDoesNotEndIt() {
        // Builds a plain WebViewActivity carrying a shutdown code and recreates it. Recreating
        // destroys the first instance, and that destruction must not report anything to uePay's
        // listener.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpayHelper.uePay(host, "ORDER_FACE", null, events::add);
        Intent page = new Intent(host, WebViewActivity.class).putExtra("url", server.url() + "/page.htm")
                .putExtra("epaysdk_shutdown_after_web_page_code", "FC9999");
        Robolectric.buildActivity(WebViewActivity.class, page).setup().recreate();
        assertEquals("no exit on a rotation", 0, events.size());
    }

    private void leaveFacePage(boolean rotated) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpayHelper.uePay(host, "ORDER_FACE", null, events::add);
        Activity facePage = null;
        boolean routed = false;
        // Polls for at most 400 rounds and stops as soon as the face controller answers. A round
        // that launches nothing sleeps 20 ms, so the wait is bounded at about 8 s.
        for (int i = 0; i < 400 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The check is routed once the registration (uePay's first step) has ended.
            if (events.size() == 1 && !routed) {
                // The flag stops later rounds, which still see the same single event, from routing
                // the check a second time.
                routed = true;
                ControllerRouter.route("face", host, ControllerJsonBuilder.getFaceJson("verify", "uuid_face"), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        results.add(result);
                    }
                });
            }
            // Each started activity is built by reflection from its component name, so any page
            // the flow opens goes through create and resume, not only the face page.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                ActivityController<? extends Activity> page = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup();
                // In the rotated case only the face page is recreated, so the back press lands on
                // the new instance.
                Activity started = rotated && page.get() instanceof FaceWebViewActivity ? page.recreate().get() : page.get();
                if (started instanceof FaceWebViewActivity) {
                    facePage = started;
                    assertTrue(next.getStringExtra("url"), next.getStringExtra("url").startsWith(server.url() + EpayRoutes.BASE + "face_page.htm?orderNo=face_"));
                    started.onBackPressed();
                }
                // Skips the sleep, so a page started by this one is picked up at once in the next
                // round.
                continue;
            }
            Thread.sleep(20);
        }
        // One last idle delivers a result that the final back press posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("provider's page shown", facePage != null);
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess);
        // Backing out of the face page must give exactly one failed result, with code "FC0000".
        assertEquals("FC0000", results.get(0).code);
    }
}
