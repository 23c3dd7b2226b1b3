/*
 * Drives a bank-card scan end to end under Robolectric. The test registers through uePay, and once
 * the registration event arrives it routes "bankcardScan" from the host and collects the
 * controller result. A polling loop idles the main looper and builds each activity the SDK starts.
 * It keeps the result activity as the scan's host and feeds the finished scanner's result back to
 * that host with receiveResult. The stub server and credentials from setUp must be in place before
 * the test, and they are torn down after it.
 */
package com.netease.epay.sdk.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.ocrkit.bank.BankCardActivity;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.ocr.ui.BankCardResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stubserver.EpayRoutes;
import stubserver.StubServer;

/**
 * The bank-card scan (the add-card page's scan button routes "bankcardScan"): on a device
 * without a camera the scanner gives up with the camera error, and the card flow hears that code
 * and its message.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardScanTest {
    private StubServer server;
    /**
     * Events from uePay's callback; the first one marks the end of registration and gates the scan
     * route below.
     */
    private final List<EpayEvent> events = new ArrayList<>();
    /**
     * Results of the routed scan; once it is non-empty the polling loop ends.
     */
    private final List<ControllerResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        CoreData.lastActionTime = 0;
        EpayHelper.initUser(UserCredentials.initWithAccountId("acct_ocr"));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
        // The permission is granted, so the camera permission is not what stops the scan and the
        // expected camera error is what remains.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        // Stopping the server and resetting the routes keeps stubbed state from reaching the next
        // test.
        server.stop();
        EpayRoutes.reset();
    }

    @Test
    public void deviceWithoutCameraEndsTheScanWithTheCameraError() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpayHelper.uePay(host, "ORDER_OCR", null, events::add);
        Activity scanHost = null;
        // The loop runs at most 300 rounds, about six seconds of 20 ms sleeps plus idle time, and
        // ends early once the scan callback fires.
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The scan is routed once the registration (uePay's first step) has ended.
            if (events.size() == 1 && scanHost == null && ControllerRouter.getController("bankcardScan") == null) {
                // The callback only stores the result, so the assertions run after the loop and
                // not inside the SDK's call.
                ControllerRouter.route("bankcardScan", host, ControllerJsonBuilder.getBankScanJson("张三"), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        results.add(result);
                    }
                });
            }
            // If the application reports no start, the scan host's own record of started
            // activities is checked as well.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && scanHost != null) {
                next = shadowOf(scanHost).getNextStartedActivity();
            }
            if (next != null) {
                // Robolectric records starts without launching them, so each started intent is
                // built and set up here as a real activity.
                Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                if (started instanceof BankCardResultActivity) {
                    // The result activity becomes the host that later receives the scanner's
                    // outcome.
                    scanHost = started;
                } else if (started instanceof BankCardActivity) {
                    // The scanner is expected to finish during setup, so its result code and
                    // intent are already set when they are read below.
                    assertTrue("scanner gave up", started.isFinishing());
                    ShadowActivity scanner = shadowOf(started);
                    // receiveResult delivers the scanner's result to the scan host, and the host
                    // turns it into the controller result that is checked below.
                    shadowOf(scanHost).receiveResult(next, scanner.getResultCode(), scanner.getResultIntent());
                }
                // Skipping the sleep lets a chain of starts come up without delay.
                continue;
            }
            Thread.sleep(20);
        }
        // A last idle flushes callbacks that were posted after the loop ended.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one failed result with code "3" and its message is expected; a second callback
        // or a success fails here.
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess);
        assertEquals("3", results.get(0).code);
        assertEquals("银行卡识别失败（3），请手动输入卡号", results.get(0).msg);
    }
}
