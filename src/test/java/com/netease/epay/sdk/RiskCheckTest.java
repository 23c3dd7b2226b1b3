/*
 * Runs one request through the risk-check path under Robolectric. A stub server answers the
 * guarded path with a risk challenge. The test records which NetCallback hooks fire, turns every
 * started intent into a live activity, and types passwords into the short-password page. The calls
 * list is shared state: the callbacks fill it and drive polls it. top always holds the last
 * activity started. setUp must run first, so that the stub routes, the user, platform and session,
 * and the account's pay password are all in place before any request.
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
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.risk.R;
import com.netease.epay.sdk.risk.ui.RiskActivity;
import com.netease.epay.sdk.risk.ui.RiskShortPwdFragment;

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

import stubserver.EpayRoutes;
import stubserver.StubServer;

/**
 * A request the server answers with a risk check (NetCallback's risk path): the check's page
 * opens, a wrong payment password shows the server's message, the right one lets the request's
 * caller go on (onLaterDeal).
 */
@RunWith(RobolectricTestRunner.class)
public class RiskCheckTest {
    /** An SDK screen the request is made from. */
    public static class Screen extends SdkActivity {
    }

    private StubServer server;
    /**
     * Callback names in the order they fired. drive stops once this holds the wanted count, and
     * the assertions compare its toString.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The activity most recently built from a started intent. The assertions look for the risk
     * page here.
     */
    private Activity top;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        // Every request to this path gets the challenge JSON, whatever its body, so a guarded
        // request always takes the risk path.
        server.route("/epay/guarded.htm", request -> StubServer.Reply.json(
                "{\"operationResp\":\"050001\",\"detailMsg\":\"需要安全验证\",\"newRiskChallengeType\":{\"shortPwd\":\"1\"}}"));
        // CoreData fields are static and outlive each test in the same process, so this one is
        // zeroed before every run.
        CoreData.lastActionTime = 0;
        EpayHelper.initUser(UserCredentials.initWithAccountId("acct_risk"));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
        // The stub accepts only this password for the account. The test later types it as the
        // right one.
        EpayRoutes.setPayPassword("acct_risk", "246810");
    }

    @After
    public void tearDown() {
        server.stop();
        EpayRoutes.reset();
    }

    /**
     * Robolectric records activity starts but does not create the activities, so each round idles
     * the main looper and then builds and sets up any started activity. Between rounds it sleeps
     * 20 ms so the stub server's threads can answer. It stops once calls holds wanted entries or
     * after 300 rounds (about 6 s). It never fails on its own; the assertions that follow do.
     */
    private void drive(int wanted) throws Exception {
        for (int i = 0; i < 300 && calls.size() < wanted; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // Goes straight to the next round without sleeping, so a chain of starts is
                // handled one per round.
                continue;
            }
            Thread.sleep(20);
        }
        // One more idle runs whatever the last callback posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wrongPasswordShowsServerMessageRightOneLetsTheRequestGoOn() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The pay entry runs to its end first. The stub ends it with FC0008, and that is the only
        // call recorded.
        EpayHelper.uePay(host, "ORDER_RISK", null, e -> calls.add("ended:" + e.code));
        drive(1);
        assertEquals("[ended:FC0008]", calls.toString());
        // Emptied so that later assertions see only the guarded request's callbacks.
        calls.clear();

        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Each hook appends its own name, so the test can check both which hooks ran and in what
        // order.
        HttpClient.startRequest("guarded.htm", new JsonBuilder().build(), false, screen, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                calls.add("success");
            }

            @Override
            public void onRiskBlock(FragmentActivity activity, NewBaseResponse response) {
                calls.add("riskBlock");
            }

            @Override
            public void onLaterDeal(FragmentActivity activity, NewBaseResponse response) {
                calls.add("laterDeal");
            }

            @Override
            public void onUIChanged(FragmentActivity activity, NewBaseResponse response) {
                calls.add("uiChanged");
            }
        }, false);
        // drive returns as soon as riskBlock is recorded. The extra ten rounds (about 200 ms) give
        // the risk activity time to add its fragment.
        drive(1);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Only riskBlock has fired. onLaterDeal waits until the challenge is passed, and success
        // never fires on this path.
        assertEquals("[riskBlock]", calls.toString());
        assertTrue(top instanceof RiskActivity);
        RiskShortPwdFragment page = null;
        // If several fragments match, the last one in the manager's list wins.
        for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
            if (f instanceof RiskShortPwdFragment) {
                page = (RiskShortPwdFragment) f;
            }
        }
        assertNotNull("short password page shown", page);
        EditText pwd = page.getView().findViewById(R.id.et_payshorty_pwd);

        // No button is pressed; six digits in the field are enough to submit the wrong password.
        pwd.setText("111111");
        // Polls for up to 250 rounds (about 5 s), until any toast has been shown.
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("支付密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("input cleared", "", pwd.getText().toString());

        pwd.setText("246810");
        // Waits for a second entry in calls, which the right password must produce.
        drive(2);
        assertEquals("[riskBlock, laterDeal]", calls.toString());
    }
}
