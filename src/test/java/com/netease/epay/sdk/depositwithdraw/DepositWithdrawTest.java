/*
 * Checks the wallet's withdraw and deposit flows from the button to the server. Withdraw opens
 * from the host-launched wallet, shows the bound card, takes an amount and sends it on only after
 * the user asks for an SMS code and types it. Deposit opens from startWalletDirect with a token
 * login; an amount over the card's per-deal limit stops on a message, while one within the limit
 * gets a bank code at once and raises the balance. drive walks the started activities, and paySms
 * waits for the SMS fragment inside one of them.
 */
package com.netease.epay.sdk.depositwithdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.EpayLauncher;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.depositwithdraw.ui.PaySmsFragment;
import com.netease.epay.sdk.depositwithdraw.ui.WithdrawSuccActivity;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.ui.AccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.CBGAccountDetailActivity;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.EpayDwRoutes;
import stubserver.EpayRoutes;
import stubserver.EpayWalletRoutes;
import stubserver.StubServer;

/**
 * The wallet's withdraw and deposit buttons ("dw" route): the withdraw screen with the account's
 * card and a withdraw confirmed by the SMS code reaching the server; a deposit over the card's
 * per-deal limit refused on the screen, and one within it charged with the bank's code.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositWithdrawTest {
    private StubServer server;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        EpayWalletRoutes.install(server);
        // The deposit-withdraw routes record the codes sent and the withdrawals and charges made,
        // so the tests can read them back and check what reached the server.
        EpayDwRoutes.install(server);
        CoreData.lastActionTime = 0;
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        EpayRoutes.reset();
        EpayWalletRoutes.reset();
        EpayDwRoutes.reset();
    }

    /** Runs the main looper, starting each activity the SDK starts, until one of the class shows. */
    private <A extends Activity> A drive(Class<A> until) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Activity top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                if (until.isInstance(top)) {
                    return until.cast(top);
                }
                continue;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Polls for up to 300 rounds until the SMS step appears as a fragment inside the given
     * activity, because that step is added by the activity rather than started as a new page.
     */
    private PaySmsFragment paySms(FragmentActivity activity) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // A fragment counts only once its view exists, since the callers go on to look up
                // its buttons and fields at once; it returns null if none appears within the time.
                if (f instanceof PaySmsFragment && f.getView() != null) {
                    return (PaySmsFragment) f;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void walletWithdrawReachesTheServer() throws Exception {
        EpayWalletRoutes.setBalance("acct_d1", "300.00");
        // The bound card gives the withdraw screen its bank name, checked below.
        EpayWalletRoutes.bindCard("acct_d1", "招商银行", "debit", "6789");
        EpayHelper.initUser(UserCredentials.initWithAccountId("acct_d1"));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
        EpayLauncher.startWallet(host, null);
        CBGAccountDetailActivity wallet = drive(CBGAccountDetailActivity.class);
        // This withdraw button is the one WalletTest sees enabled when the balance is positive.
        wallet.findViewById(R.id.btnWithdraw).performClick();

        DepositWithdrawActivity page = drive(DepositWithdrawActivity.class);
        assertNotNull(page);
        assertEquals("招商银行", ((TextView) page.findViewById(R.id.tv_bank_name)).getText().toString());
        ((EditText) page.findViewById(R.id.et_money)).setText("120");
        // 120 is within the balance of 300.00, so the flow moves on to the SMS step and shows no
        // error.
        page.findViewById(R.id.btn_deposit_withdraw_next).performClick();

        PaySmsFragment sms = paySms(page);
        assertNotNull(sms);
        // A withdraw's code goes to the account's phone when the user asks for it.
        sms.getView().findViewById(R.id.btn_send_sms).performClick();
        // The server sends the withdraw code only after the button click, so its code is polled
        // for here rather than read straight away; a null after 300 rounds fails the test.
        String code = null;
        for (int i = 0; i < 300 && code == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            code = EpayDwRoutes.lastCode("acct_d1");
            Thread.sleep(20);
        }
        assertNotNull(code);
        ((EditText) sms.getView().findViewById(R.id.et_input_sms)).setText(code);
        sms.getView().findViewById(R.id.btn_done).performClick();

        assertNotNull(drive(WithdrawSuccActivity.class));
        // Exactly one withdrawal is recorded, so a single confirmation sends one request to the
        // server.
        assertEquals(1, EpayDwRoutes.withdrawalsOf("acct_d1").length());
    }

    @Test
    public void walletDepositChargesWithinTheCardsLimit() throws Exception {
        EpayWalletRoutes.setBalance("acct_c1", "100.00");
        EpayWalletRoutes.bindCard("acct_c1", "工商银行", "debit", "4321");
        // Token login instead of account id only, with startWalletDirect below opening
        // AccountDetailActivity rather than CBGAccountDetailActivity.
        EpayHelper.initUser(UserCredentials.initWithToken("acct_c1", "tok_c1", "key_c1"));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
        EpayLauncher.startWalletDirect(host, null);
        AccountDetailActivity wallet = drive(AccountDetailActivity.class);
        wallet.findViewById(R.id.btn_deposit).performClick();

        DepositWithdrawActivity page = drive(DepositWithdrawActivity.class);
        assertNotNull(page);
        // The hint gives the amount this account may still deposit, "10000.00", which is separate
        // from the card's per-deal limit.
        assertEquals("本账户还可充值10000.00元", ((EditText) page.findViewById(R.id.et_money)).getHint().toString());
        // Over the card's per-deal limit (5000): refused on the screen, no code is asked for.
        ((EditText) page.findViewById(R.id.et_money)).setText("6000");
        page.findViewById(R.id.btn_deposit_withdraw_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal is a message dialog shown under the tag "sdk_onlymsg", and no bank code was
        // asked for, so the over-limit amount never reached the charge request.
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("sdk_onlymsg"));
        assertNull(EpayDwRoutes.lastChargeCode("acct_c1"));

        ((EditText) page.findViewById(R.id.et_money)).setText("120.5");
        page.findViewById(R.id.btn_deposit_withdraw_next).performClick();
        // Unlike the withdraw, no send button is clicked: the charge code is requested as soon as
        // the SMS step appears, which is why the poll below finds it on its own.
        PaySmsFragment sms = paySms(page);
        assertNotNull(sms);
        // The bank's code is asked for as soon as the step shows.
        String code = null;
        for (int i = 0; i < 300 && code == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            code = EpayDwRoutes.lastChargeCode("acct_c1");
            Thread.sleep(20);
        }
        assertNotNull(code);
        ((EditText) sms.getView().findViewById(R.id.et_input_sms)).setText(code);
        sms.getView().findViewById(R.id.btn_done).performClick();
        // The charge completes asynchronously, so the test waits until the recorded charge turns
        // nonzero; signum() == 0 means nothing has been charged yet.
        for (int i = 0; i < 300 && EpayDwRoutes.chargedOf("acct_c1").signum() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // compareTo is used because BigDecimal.equals also compares scale: "120.5" and "120.50"
        // are equal in value but not under equals.
        assertEquals(0, new BigDecimal("120.50").compareTo(EpayDwRoutes.chargedOf("acct_c1")));
        // The balance rises from 100.00 by the 120.50 charged, which gives 220.50.
        assertEquals(0, new BigDecimal("220.50").compareTo(new BigDecimal(EpayWalletRoutes.balanceOf("acct_c1"))));
    }
}
