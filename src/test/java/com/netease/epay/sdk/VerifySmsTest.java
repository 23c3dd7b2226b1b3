/*
 * Runs the SMS verification step under Robolectric against a stub server. First the pay entry runs
 * once to its end. Then VerifyLauncher.verifySms opens the code page, which asks the stub to send
 * a code. Events from the pay entry and controller results from the SMS step go to two lists.
 * drive counts both lists together, so its wanted count includes the one event already recorded.
 * top tracks the last activity built from a started intent, and the code page is read from it.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.sms.VerifySmsActivity;
import com.netease.epay.sdk.sms.VerifySmsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import epay.callback.VerifyLauncher;
import stubserver.EpayRoutes;
import stubserver.StubServer;

/**
 * The SMS step from its route ("verifySms"): the code is sent when the page opens; a refused
 * code shows the server's message, the code sent passes.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifySmsTest {
    private StubServer server;
    /**
     * Filled by the pay entry's callback. drive counts these together with results.
     */
    private final List<EpayEvent> events = new ArrayList<>();
    /**
     * Filled by the SMS step's ControllerCallback. It stays empty until a code is accepted.
     */
    private final List<ControllerResult> results = new ArrayList<>();
    private FragmentActivity host;
    private Activity top;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        CoreData.lastActionTime = 0;
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpayHelper.initUser(UserCredentials.initWithAccountId("acct_sms"));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
    }

    @After
    public void tearDown() {
        server.stop();
        EpayRoutes.reset();
    }

    private void drive(int wanted) throws Exception {
        // Stops when events and results together reach wanted, or after 300 rounds of about 20 ms
        // each. Each round also builds any activity the app started.
        for (int i = 0; i < 300 && events.size() + results.size() < wanted; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                continue;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs millis / 20 rounds of idle plus a 20 ms sleep. For example, 600 gives 30 rounds;
     * anything below 20 runs none.
     */
    private void idleFor(int millis) throws Exception {
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void refusedCodeShowsTheServerMessageAndTheSentCodePasses() throws Exception {
        EpayHelper.uePay(host, "ORDER_SMS", null, events::add);
        // The pay entry ends after registering, which adds one event. That count is part of every
        // later drive target.
        drive(1);
        assertEquals("registered, then the unmapped route ends", 1, events.size());

        // The result of the SMS step is added to results, so results.size() tells how many times
        // the step ended.
        VerifyLauncher.verifySms(host, null, null, "uuid_sms", false, "verify", null, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                results.add(result);
            }
        });
        // No result arrives while the page waits for input (the later isEmpty check confirms
        // this). So drive runs all 300 rounds, building the code page along the way.
        drive(2);
        idleFor(600);
        assertTrue(top instanceof VerifySmsActivity);
        VerifySmsFragment page = null;
        for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
            if (f instanceof VerifySmsFragment) {
                page = (VerifySmsFragment) f;
            }
        }
        assertNotNull("code page shown", page);
        // The stub keeps the last code it sent for each account. A non-null value proves the page
        // sent one when it opened.
        String sent = EpayRoutes.lastSmsCode("acct_sms");
        assertNotNull("code sent on opening", sent);

        EditText input = page.getView().findViewById(R.id.et_input_sms);
        // Picks a code that is sure to be wrong: "111111" if the stub happened to send "000000",
        // otherwise "000000".
        input.setText("000000".equals(sent) ? "111111" : "000000");
        // Unlike the risk password page, this page submits only when btn_done is pressed.
        page.getView().findViewById(R.id.btn_done).performClick();
        idleFor(600);
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("input cleared", "", input.getText().toString());
        assertTrue(results.isEmpty());

        input.setText(sent);
        page.getView().findViewById(R.id.btn_done).performClick();
        // The target of 2 is the earlier event plus one result, so drive returns once the accepted
        // code ends the step.
        drive(2);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess);
    }
}
