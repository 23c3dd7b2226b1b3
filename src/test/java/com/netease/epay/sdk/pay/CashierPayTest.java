/*
 * Runs the cashier pay flow under Robolectric against a stub server. setUp seeds one account with
 * a 50.00 balance and a payment password, and each test places an order and calls EpayHelper.pay.
 * drive is the common pump: it idles the main looper, builds every activity the SDK starts, keeps
 * the newest in top, and stops once the callback reports or the test's condition holds.
 * passwordPage, page and shown search only top, so they see just what drive has already brought
 * up. Each test ends with drive(() -> false), which returns once the single EpayEvent arrives or
 * the rounds run out.
 */
package com.netease.epay.sdk.pay;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.base_pay.model.NewBindCardInfo;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.base.view.bankinput.InputItemLayout;
import com.netease.epay.sdk.base.view.bankinput.InputLayout;
import com.netease.epay.sdk.card.ui.ForgetPwdHomeFragment;
import com.netease.epay.sdk.card.ui.ForgetPwdValidateFragment;
import com.netease.epay.sdk.card.ui.OnlyAddCard3Fragment;
import com.netease.epay.sdk.psw.setpwd.SetPwdActivity;
import com.netease.epay.sdk.pay.ui.card.PayAddCard3Fragment;
import com.netease.epay.sdk.pay.ui.card.PayAddCardFragment;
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

import stubserver.EpayCardRoutes;
import stubserver.EpayRoutes;
import stubserver.StubServer;

/**
 * The cashier as mpay's EpayPayHandler.startPay enters it: register, PayController, the
 * paying screen on the wallet balance, its short payment password, the result through EpayCallBack.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierPayTest {
    private StubServer server;
    private final List<EpayEvent> events = new ArrayList<>();
    /**
     * Every EpayEvent from the SDK lands in events; one entry means the pay flow has ended.
     */
    private final EpayCallBack callBack = events::add;
    private FragmentActivity host;
    /**
     * The newest activity built by drive; the page lookups search only this one.
     */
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
        // Every test starts from a 50.00 balance and password 135790, and the balance assertions
        // below are measured against these values.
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
        // The loop runs at most 300 rounds and also stops once events has an entry, so a test's
        // condition never outlasts the final result.
        for (int i = 0; i < 300 && events.isEmpty() && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each start is built at once, and continue skips the sleep so chained starts come up
            // together; only the last one stays in top.
            if (next != null) {
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                continue;
            }
            Thread.sleep(20);
        }
        // A final idle flushes work posted during the last round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The password page of the paying screen, once it is up. */
    private PayShortyFragment passwordPage() {
        // Only the paying screen hosts this page, and a PayShortyFragment without a view is
        // skipped because it is not laid out yet.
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
        // No confirm button is clicked after this; the tests rely on a full password in the grid
        // to submit it.
        grid.setText(password);
    }

    @Test
    public void balancePayTakesTheOrderOffTheBalanceAndAWrongPasswordShowsItsError() throws Exception {
        EpayRoutes.placeOrder("ORDER_C1", "12.00");
        new EpayHelper(callBack).pay(host, "ORDER_C1", 0);
        // drive stops as soon as the password page exists, before any event.
        drive(() -> passwordPage() != null);
        PayShortyFragment pay = passwordPage();
        assertNotNull("password asked on the paying screen", pay);

        // The toast record is cleared so the next drive waits for the toast this wrong password
        // causes, not an older one.
        ShadowToast.reset();
        type(pay, "111111");
        drive(() -> ShadowToast.getTextOfLatestToast() != null);
        // No event has arrived yet: a wrong password keeps the cashier open instead of ending the
        // pay.
        assertTrue("stays on the pay screen", events.isEmpty());
        assertEquals("支付密码错误，请重新输入", ShadowToast.getTextOfLatestToast());

        type(pay, "135790");
        drive(() -> false);
        assertEquals(1, events.size());
        assertTrue(events.get(0).desp, events.get(0).isSucc);
        assertEquals(1, events.get(0).biztype);
        // The 50.00 balance less the 12.00 order leaves 38.00, which shows the order was taken off
        // the balance.
        assertEquals("38.00", stubserver.EpayWalletRoutes.balanceOf("acct_pay"));
    }

    @Test
    public void aCardBoundInTheWalletPaysAnOrderOverTheBalance() throws Exception {
        stubserver.EpayWalletRoutes.bindCard("acct_pay", "工商银行", "debit", "7890");
        // The 80.00 order exceeds the 50.00 balance, so the bound card is chosen from the chooser.
        EpayRoutes.placeOrder("ORDER_C4", "80.00");
        new EpayHelper(callBack).pay(host, "ORDER_C4", 0);
        choose(PayCard.class);
        drive(() -> passwordPage() != null);
        type(passwordPage(), "135790");
        drive(() -> false);
        assertEquals(1, events.size());
        assertTrue(events.get(0).desp, events.get(0).isSucc);
        // The untouched balance after a successful pay shows that the card paid and the balance
        // did not.
        assertEquals("the balance stays", "50.00", stubserver.EpayWalletRoutes.balanceOf("acct_pay"));
    }

    @Test
    public void aDebitCardAddedAtTheCashierPays() throws Exception {
        // Card routes are installed only in the tests that bind or verify cards.
        EpayCardRoutes.install(server);
        EpayCardRoutes.setIdentity("acct_pay", "张三");
        EpayRoutes.placeOrder("ORDER_C3", "80.00");
        new EpayHelper(callBack).pay(host, "ORDER_C3", 0);
        // Choosing the new-card entry leads to the add-card form instead of the password page.
        choose(NewBindCardInfo.class);
        drive(() -> page(PayAddCardFragment.class) != null && page(PayAddCardFragment.class).getView() != null);
        View form = page(PayAddCardFragment.class).getView();
        ((EditText) form.findViewById(R.id.input_card)).setText("6222021234567890");
        EditText phone = ((InputItemLayout) form.findViewById(R.id.input_phone)).getEditText();
        phone.setText("1"); // the bank's reserved phone (none), once the page has it, fills the row: type after it
        // Waiting for the row to be emptied keeps the real number, typed next, from being
        // overwritten by the page.
        drive(() -> phone.isShown() && phone.length() == 0);
        phone.setText("13800001111");
        form.findViewById(R.id.btn_next).performClick();
        drive(() -> page(PayAddCard3Fragment.class) != null && page(PayAddCard3Fragment.class).getView() != null);
        ((EditText) page(PayAddCard3Fragment.class).getView().findViewById(R.id.et_input_sms)).setText(EpayCardRoutes.lastSignCode("acct_pay"));
        drive(() -> false);
        assertEquals(1, events.size());
        assertTrue(events.get(0).desp, events.get(0).isSucc);
        // One bound card and the unchanged 50.00 balance show that the card was both bound and
        // used to pay.
        assertEquals("the card is bound", 1, EpayCardRoutes.boundCards("acct_pay").size());
        assertEquals("the balance stays", "50.00", stubserver.EpayWalletRoutes.balanceOf("acct_pay"));
    }

    @Test
    public void aForgottenPasswordIsResetWithABoundCardAndTheNewOnePays() throws Exception {
        stubserver.EpayWalletRoutes.install(server);
        EpayCardRoutes.install(server);
        stubserver.EpayWalletRoutes.bindCard("acct_pay", "工商银行", "debit", "7890");
        EpayRoutes.placeOrder("ORDER_C5", "12.00");
        new EpayHelper(callBack).pay(host, "ORDER_C5", 0);
        drive(() -> passwordPage() != null);
        passwordPage().getView().findViewById(R.id.tvForgetPwd).performClick();
        drive(() -> shown(ForgetPwdHomeFragment.class));
        View home = page(ForgetPwdHomeFragment.class).getView();
        ((ListView) home.findViewById(R.id.lv_forgetpwdhome_card_list)).performItemClick(null, 0, 0);
        home.findViewById(R.id.btn_forgetpwdhome_next_c).performClick();
        drive(() -> shown(ForgetPwdValidateFragment.class));
        View form = page(ForgetPwdValidateFragment.class).getView();
        // Rows are addressed by their index in the InputLayout, with index 4 taking the name and
        // index 2 the ID number, so a change in row order breaks these lines.
        InputLayout rows = form.findViewById(R.id.inputLayout);
        rows.getItem(4).getEditText().setText("张三");
        rows.getItem(2).getEditText().setText("110101199001011234");
        ((InputItemLayout) form.findViewById(R.id.input_phone)).getEditText().setText("13800001111");
        form.findViewById(R.id.btn_next).performClick();
        drive(() -> shown(OnlyAddCard3Fragment.class));
        ((EditText) page(OnlyAddCard3Fragment.class).getView().findViewById(R.id.et_input_sms)).setText(EpayCardRoutes.lastSignCode("acct_pay"));
        // The SMS step ends in SetPwdActivity, which drive leaves in top.
        drive(() -> top instanceof SetPwdActivity);
        EditText newPwd = top.findViewById(R.id.et_payshorty_pwd);
        // The same grid takes the new password twice, and the flow only returns to the paying
        // screen after both entries.
        newPwd.setText("246810");
        newPwd.setText("246810");
        drive(() -> passwordPage() != null);
        // The stub server must already hold the new password before it is used to pay.
        assertTrue(EpayRoutes.hasPayPassword("acct_pay", "246810"));
        type(passwordPage(), "246810");
        drive(() -> false);
        assertEquals(1, events.size());
        assertTrue(events.get(0).desp, events.get(0).isSucc);
    }

    private boolean shown(Class<? extends Fragment> type) {
        // A fragment counts as shown once it has a view, and page is called for each check so both
        // read the current top.
        return page(type) != null && page(type).getView() != null;
    }

    /** Taps the cashier's pay method of the type. */
    private void choose(Class<?> method) throws Exception {
        // The chooser has to be up before its list can be searched.
        drive(() -> page(PayChooserFragment.class) != null);
        ListView methods = page(PayChooserFragment.class).getView().findViewById(R.id.lv_payments_list);
        for (int i = 0; i < methods.getCount(); i++) {
            // Every item of the given class is clicked; with one matching entry, as in these
            // tests, that is a single tap.
            if (method.isInstance(methods.getItemAtPosition(i))) {
                methods.performItemClick(null, i, 0);
            }
        }
    }

    private <T extends Fragment> T page(Class<T> type) {
        // Only a FragmentActivity top has a support fragment manager, so any other top yields
        // null; the first fragment of the type is returned even if it has no view.
        if (top instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    return type.cast(f);
                }
            }
        }
        return null;
    }
}
