package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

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
import java.util.function.BooleanSupplier;

import stubserver.EpayRoutes;
import stubserver.StubServer;

/**
 * J43 the cashier as mpay's EpayPayHandler.startPay enters it: register, PayController, the
 * paying screen on the wallet balance, its short payment password, the result through EpayCallBack.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierPayTest {
    private StubServer server;
    private final List<EpayEvent> events = new ArrayList<>();
    private final EpayCallBack callBack = events::add;
    private FragmentActivity host;
    private Activity top;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        CoreData.lastActionTime = 0;
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpayHelper.configureScreenOrientation(host.getRequestedOrientation());
        EpayHelper.initUser(UserCredentials.initWithAccountId("acct_pay"));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
        EpayHelper.initBizParamInfo("");
        EpayRoutes.setBalance("acct_pay", "50.00");
        EpayRoutes.setPayPassword("acct_pay", "135790");
    }

    @After
    public void tearDown() {
        server.stop();
        EpayRoutes.reset();
    }

    /** Runs the main looper, starting each activity the SDK starts, until the host hears back or done holds. */
    private void drive(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && events.isEmpty() && !done.getAsBoolean(); i++) {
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

    /** The password page of the paying screen, once it is up. */
    private PayShortyFragment passwordPage() {
        if (top instanceof PayingActivity) {
            for (Fragment f : ((PayingActivity) top).getSupportFragmentManager().getFragments()) {
                if (f instanceof PayShortyFragment && f.getView() != null) {
                    return (PayShortyFragment) f;
                }
            }
        }
        return null;
    }

    private void type(PayShortyFragment pay, String password) {
        EditText grid = pay.getView().findViewById(R.id.et_payshorty_pwd);
        grid.setText(password);
    }

    @Test
    public void balancePayIsUnpaidUntilMarkedAndAWrongPasswordShowsItsError() throws Exception {
        EpayRoutes.placeOrder("ORDER_C1", "12.00");
        new EpayHelper(callBack).pay(host, "ORDER_C1", 0);
        drive(() -> passwordPage() != null);
        PayShortyFragment pay = passwordPage();
        assertNotNull("password asked on the paying screen", pay);

        ShadowToast.reset();
        type(pay, "111111");
        drive(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue("stays on the pay screen", events.isEmpty());
        assertEquals("支付密码错误，请重新输入", ShadowToast.getTextOfLatestToast());

        type(pay, "135790");
        drive(() -> false);
        assertEquals(1, events.size());
        assertFalse("unpaid order", events.get(0).isSucc);
        assertEquals("070301", events.get(0).code);

        events.clear();
        top = null;
        CoreData.lastActionTime = 0;
        EpayRoutes.placeOrder("ORDER_C2", "12.00");
        EpayRoutes.markPaid("ORDER_C2");
        new EpayHelper(callBack).pay(host, "ORDER_C2", 0);
        drive(() -> passwordPage() != null);
        type(passwordPage(), "135790");
        drive(() -> false);
        assertEquals(1, events.size());
        assertTrue(events.get(0).desp, events.get(0).isSucc);
        assertEquals(1, events.get(0).biztype);
    }
}
