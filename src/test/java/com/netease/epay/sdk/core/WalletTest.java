/*
 * Drives the wallet as the host app opens it: the account page shows the server's balance, the
 * management page shows the masked phone and offers the change of phone, the fingerprint route
 * fails on a device without a sensor, and a password change checks the old password before setting
 * the new one. Each test sets the user, platform and session, then opens the wallet through
 * startWallet. drive then runs the main looper and builds every activity the SDK starts until one
 * of the wanted class shows.
 */
package com.netease.epay.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.setpwd.SetPwdActivity;
import com.netease.epay.sdk.psw.verifypwd.VerifyPwdActivity;
import com.netease.epay.sdk.rephone.ui.ChangePhoneActivity;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.ui.CBGAccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.WalletPayManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.EpayRoutes;
import stubserver.EpayWalletRoutes;
import stubserver.StubServer;

/**
 * The wallet as the host opens it (EpayLauncher.startWallet), its pay-management page and the
 * fingerprint switch on a device with no fingerprint sensor.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private StubServer server;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        EpayWalletRoutes.install(server);
        // A static field, reset so no value from an earlier test carries into this one.
        CoreData.lastActionTime = 0;
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        EpayRoutes.reset();
        EpayWalletRoutes.reset();
    }

    private void startWallet(String accountId) {
        EpayHelper.initUser(UserCredentials.initWithAccountId(accountId));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
        // The wallet opens on CBGAccountDetailActivity; the other tests start every flow from that
        // page.
        EpayLauncher.startWallet(host, null);
    }

    /** Runs the main looper, starting each activity the SDK starts, until one of the class shows. */
    private <A extends Activity> A drive(Class<A> until) throws Exception {
        // Unlike the change-of-phone test there is no result list to stop on, so
        // drive(Activity.class) returns at the first activity started, or otherwise waits out all
        // 300 rounds, at most about 6 s of sleeping.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Activity top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                if (until.isInstance(top)) {
                    return until.cast(top);
                }
                // A non-matching page stays running and may start the next one on a later round,
                // so the loop goes on without sleeping.
                continue;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void walletShowsTheServersBalance() throws Exception {
        EpayWalletRoutes.setBalance("acct_w1", "1234.5");
        startWallet("acct_w1");
        CBGAccountDetailActivity page = drive(CBGAccountDetailActivity.class);
        assertNotNull(page);
        // A balance of "1234.5" on the server appears with thousands grouping and two decimals, as
        // "1,234.50", and with a currency sign in the withdrawable amount.
        assertEquals("1,234.50", ((TextView) page.findViewById(R.id.tvMoney)).getText().toString());
        assertEquals("¥1,234.50", ((TextView) page.findViewById(R.id.tvCanWithdrawAmount)).getText().toString());
        // A positive balance leaves the withdraw button usable.
        assertTrue(page.findViewById(R.id.btnWithdraw).isEnabled());
    }

    @Test
    public void managerPageOpensTheChangeOfPhone() throws Exception {
        startWallet("acct_w2");
        CBGAccountDetailActivity page = drive(CBGAccountDetailActivity.class);
        page.findViewById(R.id.tvSetting).performClick();
        WalletPayManagerActivity manager = drive(WalletPayManagerActivity.class);
        assertNotNull(manager);
        assertEquals(EpayWalletRoutes.maskedPhone("acct_w2"),
                ((TextView) manager.findViewById(R.id.tvMaskPhoneNo)).getText().toString());
        // No fingerprint sensor here: the fingerprint switch is not offered.
        assertEquals(View.GONE, manager.findViewById(R.id.fl_open_finger).getVisibility());
        // The change of phone starts from this page without any extra check first, since the very
        // next page expected is ChangePhoneActivity.
        manager.findViewById(R.id.tvModifySecurePhoneNo).performClick();
        assertNotNull(drive(ChangePhoneActivity.class));
    }

    @Test
    public void openingFingerprintPayWithoutSensorFails() throws Exception {
        startWallet("acct_w3");
        CBGAccountDetailActivity page = drive(CBGAccountDetailActivity.class);
        final List<ControllerResult> results = new ArrayList<>();
        // The route is called directly on the wallet page; with no fingerprint sensor on the
        // device, the request to open fingerprint pay must end in one failing result.
        ControllerRouter.route("finger", page, ControllerJsonBuilder.getFingerJson(1, true, null), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                results.add(result);
            }
        });
        // No page is expected here; drive just gives the route time to finish and call back.
        drive(Activity.class);
        assertEquals(1, results.size());
        // The failure comes back with code "-107", the SDK's own code for this case rather than
        // one from the server.
        assertEquals("-107", results.get(0).code);
    }

    @Test
    public void changingThePasswordChecksTheCurrentOneThenSetsTheNew() throws Exception {
        EpayRoutes.setPayPassword("acct_w4", "135790");
        startWallet("acct_w4");
        drive(CBGAccountDetailActivity.class).findViewById(R.id.tvSetting).performClick();
        drive(WalletPayManagerActivity.class).findViewById(R.id.tv_modify_pwd).performClick();
        VerifyPwdActivity verify = drive(VerifyPwdActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The password field sits inside a fragment, so the looper is idled first to attach it. No
        // button is clicked: typing the full six digits is what sends the password for checking.
        for (Fragment f : verify.getSupportFragmentManager().getFragments()) {
            ((EditText) f.getView().findViewById(R.id.et_payshorty_pwd)).setText("135790");
        }
        // The set-password page opens only once the server has accepted "135790" as the current
        // password.
        EditText pwd = drive(SetPwdActivity.class).findViewById(R.id.et_payshorty_pwd);
        pwd.setText("246810");
        pwd.setText("246810");
        // The new password is entered twice in the same field. The test then polls for up to 50
        // rounds of 20 ms until the server holds "246810", because the update finishes on a
        // background request.
        for (int i = 0; i < 50 && !EpayRoutes.hasPayPassword("acct_w4", "246810"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(EpayRoutes.hasPayPassword("acct_w4", "246810"));
    }
}
