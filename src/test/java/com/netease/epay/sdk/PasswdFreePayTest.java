/*
 * Runs password-free pay flows screen by screen against stub servers, clicking the SDK's own views
 * as a user would. setUp starts the server, zeroes CoreData.lastActionTime, inits account acct_pf
 * with platform and session, and gives the account a pay password on the stub. drive pumps the
 * looper and builds each started activity into top until an event arrives or a screen of the given
 * class is up. page and shown then wait for a dialog or fragment on top to get its view. Each test
 * prepares stub state through the route helpers, then asserts the single event the host receives
 * and the state the stub ends with.
 */
package com.netease.epay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.card.ui.ForgetPwdHomeFragment;
import com.netease.epay.sdk.card.ui.ForgetPwdValidateFragment;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.ui.OpenPasswdFreePayActivity;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayUpgradeGuideActivity;
import com.netease.epay.sdk.passwdfreepay.ui.PayLimitUpdateActivity;
import com.netease.epay.sdk.psw.setpwd.SetPwdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.EpayCardRoutes;
import stubserver.EpayRoutes;
import stubserver.EpayWalletRoutes;
import stubserver.StubServer;

/**
 * Password-free pay as mpay's EpayPayHandler runs it: openPasswdFreePay (the open page, a
 * limit picked on it, its button), then passwdFreePay of an order; an order above the limit goes
 * through the upgrade guide and the limit page.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswdFreePayTest {
    private StubServer server;
    private final List<EpayEvent> events = new ArrayList<>();
    private final EpayCallBack callBack = events::add;
    private FragmentActivity host;
    /**
     * Holds the activity drive built last; page and shown read fragments from it, and tests click
     * its views.
     */
    private Activity top;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        CoreData.lastActionTime = 0;
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpayHelper.configureScreenOrientation(host.getRequestedOrientation());
        EpayHelper.initUser(UserCredentials.initWithAccountId("acct_pf"));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
        // With a pay password already on the stub, opening reaches the open page directly, unlike
        // the acct_pf2 test, which first has to set a password.
        EpayRoutes.setPayPassword("acct_pf", "135790");
    }

    @After
    public void tearDown() {
        server.stop();
        EpayRoutes.reset();
    }

    /** Runs the main looper, starting each activity the SDK starts, until the host hears back or a screen of the class is up. */
    private void drive(Class<?> until) throws Exception {
        // Each round idles the looper and builds any started activity. When until matches the new
        // screen, drive returns after one more idle so that screen's posted work runs. A null
        // until waits only for an event, and up to 300 rounds with 20 ms sleeps bound the wait.
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                if (until != null && until.isInstance(top)) {
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
                continue;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the dialog page the screen on top shows (tag: its class name), once its answer is in. */
    private View page(String tag) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A dialog fragment added by a commit has no view until the looper runs it, so the
            // lookup repeats for about 6 s before it gives up.
            DialogFragment page = (DialogFragment) ((FragmentActivity) top).getSupportFragmentManager().findFragmentByTag(tag);
            if (page != null && page.getView() != null) {
                return page.getView();
            }
            Thread.sleep(20);
        }
        throw new AssertionError(tag + " not shown");
    }

    @Test
    public void openOnTheOpenPageThenPayWithoutPassword() throws Exception {
        new EpayHelper(callBack).openPasswdFreePay(host);
        drive(OpenPasswdFreePayActivity.class);
        assertTrue("open page shown", top instanceof OpenPasswdFreePayActivity);
        assertTrue(events.isEmpty());
        // Clicking the limit item opens the payLimit dialog. Picking position 1 there is what
        // makes the stub store 500 once the open button is pressed.
        top.findViewById(R.id.item_pay_limit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment limits = (DialogFragment) ((FragmentActivity) top).getSupportFragmentManager().findFragmentByTag("payLimit");
        assertNotNull("limit list shown", limits);
        ListView list = limits.getView().findViewById(R.id.lv_pay_limit);
        // Position and id 1 are passed without a row view.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        top.findViewById(R.id.btn_open).performClick();
        drive(null);
        assertEquals(1, events.size());
        assertTrue(events.get(0).desp, events.get(0).isSucc);
        assertEquals(962, events.get(0).biztype);
        assertEquals("500", EpayRoutes.passwdFreeLimit("acct_pf"));

        events.clear();
        // ORDER_PF1 is never marked paid on the stub, so this pay fails. ORDER_PF2 below is marked
        // paid first and succeeds.
        new EpayHelper(callBack).passwdFreePay(host, "ORDER_PF1");
        drive(null);
        assertEquals(1, events.size());
        assertFalse("unpaid order", events.get(0).isSucc);
        assertEquals("070301", events.get(0).code);

        events.clear();
        EpayRoutes.markPaid("ORDER_PF2");
        new EpayHelper(callBack).passwdFreePay(host, "ORDER_PF2");
        drive(null);
        assertEquals(1, events.size());
        assertTrue(events.get(0).desp, events.get(0).isSucc);
        assertEquals(963, events.get(0).biztype);
    }

    @Test
    public void payWithoutOpeningFallsBackToTheCashier() throws Exception {
        EpayRoutes.markPaid("ORDER_PF3");
        // This account was never opened in this test, and drive(null) does not interact with the
        // screens the fallback opens, so only a failure with some code is checked.
        new EpayHelper(callBack).passwdFreePay(host, "ORDER_PF3");
        drive(null);
        assertEquals(1, events.size());
        assertFalse(events.get(0).isSucc);
        assertNotNull(events.get(0).code);
    }

    @Test
    public void anOrderAboveTheLimitIsPaidAfterRaisingItOnTheGuide() throws Exception {
        // The account starts open with limit 200 while the order costs 300.00, so the pay is sent
        // to the upgrade guide.
        EpayRoutes.openPasswdFree("acct_pf", "200");
        EpayRoutes.placeOrder("ORDER_UP", "300.00");
        EpayRoutes.markPaid("ORDER_UP");

        // closing the guide ends the business without paying
        new EpayHelper(callBack).passwdFreePay(host, "ORDER_UP");
        drive(PasswdFreePayUpgradeGuideActivity.class);
        // The guide is a dialog fragment tagged with its class name. Closing it ends with FC0000
        // and leaves the limit untouched.
        page("PasswdFreePayUpgradeGuideFragment").findViewById(R.id.iv_frag_close_c).performClick();
        drive(null);
        assertEquals(1, events.size());
        assertFalse(events.get(0).isSucc);
        assertEquals("FC0000", events.get(0).code);
        assertEquals("200", EpayRoutes.passwdFreeLimit("acct_pf"));

        events.clear();
        new EpayHelper(callBack).passwdFreePay(host, "ORDER_UP");
        drive(PasswdFreePayUpgradeGuideActivity.class);
        View guide = page("PasswdFreePayUpgradeGuideFragment");
        // The tip names 500, the same limit the list pick below stores on the stub.
        assertTrue(((TextView) guide.findViewById(R.id.tv_service_tip)).getText().toString().contains("500"));
        guide.findViewById(R.id.btn_upgrade_pay).performClick();
        drive(PayLimitUpdateActivity.class);
        ListView list = page("PayLimitFragment").findViewById(R.id.lv_pay_limit);
        // Picking position 1 on the limit page raises the limit, and the pay then completes
        // without another click.
        list.performItemClick(null, 1, 1);
        drive(null);
        assertEquals("500", EpayRoutes.passwdFreeLimit("acct_pf"));
        assertEquals(1, events.size());
        assertTrue(events.get(0).desp, events.get(0).isSucc);
        assertEquals(963, events.get(0).biztype);
    }

    /** The view of the page of the type on the screen on top, once it is up. */
    private View shown(Class<? extends Fragment> type) throws Exception {
        for (int i = 0; i < 300; i++) {
            // drive(Activity.class) returns on any started activity or after its own loop ends,
            // and every fragment on top is then scanned for the type with a view. Up to 300 such
            // rounds bound the wait.
            drive(Activity.class);
            for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    return f.getView();
                }
            }
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void anAccountWithoutPasswordSetsOneWithACardAndOpensWithIt() throws Exception {
        // Wallet and card routes are added only here. The new account has a bound debit card but
        // no pay password, so opening sends it through the card validation flow.
        EpayWalletRoutes.install(server);
        EpayCardRoutes.install(server);
        EpayWalletRoutes.bindCard("acct_pf2", "工商银行", "debit", "7890");
        EpayHelper.initUser(UserCredentials.initWithAccountId("acct_pf2"));
        new EpayHelper(callBack).openPasswdFreePay(host);
        View home = shown(ForgetPwdHomeFragment.class);
        ((ListView) home.findViewById(R.id.lv_forgetpwdhome_card_list)).performItemClick(null, 0, 0);
        home.findViewById(R.id.btn_forgetpwdhome_next_c).performClick();
        View form = shown(ForgetPwdValidateFragment.class);
        InputLayout rows = form.findViewById(R.id.inputLayout);
        // Input rows 4 and 2 get the name and ID number test values, and the phone has its own
        // row.
        rows.getItem(4).getEditText().setText("张三");
        rows.getItem(2).getEditText().setText("110101199001011234");
        ((InputItemLayout) form.findViewById(R.id.input_phone)).getEditText().setText("13800001111");
        form.findViewById(R.id.btn_next).performClick();
        ((EditText) shown(OnlyAddCard3Fragment.class).findViewById(R.id.et_input_sms)).setText(EpayCardRoutes.lastSignCode("acct_pf2"));
        drive(SetPwdActivity.class);
        EditText pwd = top.findViewById(R.id.et_payshorty_pwd);
        // The same password is entered twice into one field, and the stub holding 246810
        // afterwards shows that the screen accepted it.
        pwd.setText("246810");
        pwd.setText("246810");
        drive(OpenPasswdFreePayActivity.class);
        assertTrue(EpayRoutes.hasPayPassword("acct_pf2", "246810"));
        top.findViewById(R.id.btn_open).performClick();
        drive(null);
        assertEquals(1, events.size());
        assertTrue(events.get(0).desp, events.get(0).isSucc);
        // No limit is picked on the open page, so the stub keeps 200.
        assertEquals("200", EpayRoutes.passwdFreeLimit("acct_pf2"));
    }

    @Test
    public void anOrderUnderTheLimitPaysWithoutTheGuide() throws Exception {
        // The order at 100.00 is under the limit of 200, so the pay finishes on its own with no
        // guide screen.
        EpayRoutes.openPasswdFree("acct_pf", "200");
        EpayRoutes.placeOrder("ORDER_UNDER", "100.00");
        EpayRoutes.markPaid("ORDER_UNDER");
        new EpayHelper(callBack).passwdFreePay(host, "ORDER_UNDER");
        drive(null);
        assertEquals(1, events.size());
        assertTrue(events.get(0).desp, events.get(0).isSucc);
    }
}
