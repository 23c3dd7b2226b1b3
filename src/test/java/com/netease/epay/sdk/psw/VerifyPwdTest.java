/*
 * Tests the long payment-password check. uePay registers first and yields one event, then
 * VerifyLauncher.verifyLongPwd opens VerifyPwdActivity, and the test types into its
 * VerifyLongPwdFragment. drive(n) pumps the main looper and builds started activities until events
 * plus results reach n, keeping the last one in top. idleFor pumps for a fixed time when no count
 * is expected to change. The stub holds 135790 as the account's password, so 246810 fails and
 * 135790 passes.
 */
package com.netease.epay.sdk.psw;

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
import com.netease.epay.sdk.psw.verifypwd.VerifyLongPwdFragment;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;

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
 * The password step from its route ("verifyPwd"): a wrong payment password shows the server's
 * message and clears the input; the account's password passes.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyPwdTest {
    private StubServer server;
    private final List<EpayEvent> events = new ArrayList<>();
    /**
     * drive counts these together with events, so both lists decide when it stops.
     */
    private final List<ControllerResult> results = new ArrayList<>();
    private Activity top;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        // The stub's password for acct_pwd: 246810 typed below differs from it, and 135790
        // matches.
        EpayRoutes.setPayPassword("acct_pwd", "135790");
        CoreData.lastActionTime = 0;
        EpayHelper.initUser(UserCredentials.initWithAccountId("acct_pwd"));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
    }

    @After
    public void tearDown() {
        server.stop();
        EpayRoutes.reset();
    }

    private void drive(int wanted) throws Exception {
        // The two lists are summed: the registration event makes 1 and the password result makes
        // 2.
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

    private void idleFor(int millis) throws Exception {
        // The loop runs millis / 20 rounds of idling and a 20 ms sleep, so 600 gives 30 rounds,
        // roughly 600 ms plus idle time.
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndTheRightOnePasses() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpayHelper.uePay(host, "ORDER_PWD", null, events::add);
        // The target of 1 is reached by the registration event alone.
        drive(1);

        VerifyLauncher.verifyLongPwd(host, null, "uuid_pwd", new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                results.add(result);
            }
        });
        // Nothing can reach 2 yet, so this runs all 300 rounds, which is long enough to build
        // VerifyPwdActivity into top.
        drive(2);
        assertTrue(top instanceof VerifyPwdActivity);
        VerifyLongPwdFragment page = null;
        // If several VerifyLongPwdFragment instances exist, the last one in the manager is kept.
        for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
            if (f instanceof VerifyLongPwdFragment) {
                page = (VerifyLongPwdFragment) f;
            }
        }
        assertNotNull("password page shown", page);

        EditText input = page.getView().findViewById(R.id.et_paypwd_input_pwd);
        input.setText("246810");
        page.getView().findViewById(R.id.btn_done).performClick();
        // A fixed wait is used here because a wrong password delivers no result for drive to
        // count.
        idleFor(600);
        assertEquals("支付密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The field is emptied and no result is delivered, so a wrong password keeps the page open
        // for another try.
        assertEquals("input cleared", "", input.getText().toString());
        assertTrue(results.isEmpty());

        input.setText("135790");
        page.getView().findViewById(R.id.btn_done).performClick();
        // This time drive(2) stops as soon as the success result arrives.
        drive(2);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess);
    }
}
