/*
 * Exercises the "switchAccount" and "verifyUrs" routes through ControllerRouter with a live wallet
 * session. session() sets credentials for an account, starts the wallet directly and returns the
 * AccountDetailActivity once it is built; that activity is the context for later routes. drive
 * builds started activities until one of the wanted class comes up, and shown waits for a
 * DialogFragment whose dialog is actually showing. Every controller result goes into results
 * through collect, so the tests read them by index in call order.
 */
package com.netease.epaysdk.sac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.SwitchAccount;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.EpayLauncher;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.wallet.ui.AccountDetailActivity;
import com.netease.epaysdk.sac.ui.AccountManagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.EpayRoutes;
import stubserver.EpayWalletRoutes;
import stubserver.StubServer;
import switchaccount.AccountListFragment;
import switchaccount.AccountLoginFragment;

/**
 * The "switchAccount" route as the paying screen and PayController call it: a payment's result
 * kept in the account map and read back for the auto switch, a call without the main account
 * refused, and the switch page's login refused on empty fields and by the absent URS service; the
 * risk screens' URS password check ("verifyUrs") refused the same ways.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {
    private StubServer server;
    private final List<ControllerResult> results = new ArrayList<>();
    /**
     * This is a shared callback that appends results in call order, so index 0 is the first
     * route's answer.
     */
    private final ControllerCallback collect = new ControllerCallback() {
        @Override
        public void dealResult(ControllerResult result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        EpayRoutes.install(server);
        EpayWalletRoutes.install(server);
        CoreData.lastActionTime = 0;
    }

    @After
    public void tearDown() {
        server.stop();
        // Both route sets are reset so stored accounts and payments do not reach the next test.
        EpayRoutes.reset();
        EpayWalletRoutes.reset();
    }

    private <A extends Activity> A drive(Class<A> until) throws Exception {
        // Unlike the other pumps, this one never stops on a result: it ends only when the wanted
        // class is built, or returns null after 300 rounds of about 20 ms each.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Activity top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // Activities of other classes are built and then passed over, so only the wanted
                // one is returned.
                if (until.isInstance(top)) {
                    return until.cast(top);
                }
                continue;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** A registered SDK session of the account, as any epay call starts with. */
    private FragmentActivity session(String accountId) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The token and key are built from the account id, so each test's session differs only by
        // that id.
        EpayHelper.initUser(UserCredentials.initWithToken(accountId, "tok_" + accountId, "key_" + accountId));
        EpayHelper.initPlatform("plat_01", "1700000000000", "sign_01");
        EpayHelper.initSession("sess_01", "1700000000000");
        EpayLauncher.startWalletDirect(host, null);
        // The account page is returned as the routing context, and it is null if the page never
        // opens.
        return drive(AccountDetailActivity.class);
    }

    private JSONObject params(String mainAccountId, int businessType) throws Exception {
        // Every switchAccount call carries mainAccountId and businessType, and the tests add extra
        // keys to the returned object.
        return new JSONObject().put("mainAccountId", mainAccountId).put("businessType", businessType);
    }

    @Test
    public void paymentsAreKeptForTheAutoSwitch() throws Exception {
        FragmentActivity page = session("acct_s1");
        // A call that names no main account is refused.
        ControllerRouter.route("switchAccount", page, params("", 0), collect);
        // The result is read without idling, so the refusal is delivered synchronously inside
        // route.
        assertEquals("FC1603", results.get(0).code);

        // PayController after a paid order of the main account itself.
        ControllerRouter.route("switchAccount", page, params("acct_s1", 1).put("isPaySuccess", true), collect);
        // This result is also read right after route returns, with no idle.
        assertEquals("000000", results.get(1).code);
        // The paying screen asks for the accounts paid with under this main account.
        ControllerRouter.route("switchAccount", page, params("acct_s1", 0), collect);
        assertEquals("000000", results.get(2).code);
        // With businessType 0 the result's obj is a JSONArray; the one payment stored above gives
        // one entry, acct_s1.
        JSONArray paid = (JSONArray) results.get(2).obj;
        assertEquals(1, paid.length());
        assertEquals("acct_s1", paid.getJSONObject(0).getString("accountId"));
    }

    @Test
    public void switchPageLoginIsRefused() throws Exception {
        FragmentActivity page = session("acct_s2");
        // businessType 3 opens the switch page instead of answering at once, and drive waits for
        // that page.
        ControllerRouter.route("switchAccount", page, params("acct_s2", 3), collect);
        AccountManagerActivity manager = drive(AccountManagerActivity.class);
        assertNotNull(manager);
        AccountLoginFragment login = null;
        // The loop allows up to 50 idles for the login fragment to get a view.
        for (int i = 0; i < 50 && login == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
                if (f instanceof AccountLoginFragment && f.getView() != null) {
                    login = (AccountLoginFragment) f;
                }
            }
        }
        assertNotNull(login);
        login.getView().findViewById(R.id.btn_login).performClick();
        // With both fields empty, the click is refused with the empty-input string and no request
        // is made.
        assertEquals(manager.getString(R.string.epaysdk_switch_account_input_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) login.getView().findViewById(R.id.et_account)).setText("payer@example.com");
        ((EditText) login.getView().findViewById(R.id.et_password)).setText("secret");
        // With both fields filled, the login goes on to the URS call, which fails here.
        login.getView().findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No URS service here: the login fails and the call keeps its account.
        assertEquals("URS service unavailable", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());

        // The title bar's close (its third text) leaves the switch: no account list was shown.
        ((ViewGroup) login.getView().findViewById(R.id.ftb)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the page yields exactly one result, FC0000, the only answer this route produces
        // in this test.
        assertEquals(1, results.size());
        assertEquals("FC0000", results.get(0).code);
    }

    @Test
    public void otherAccountLoginOpensAgainAfterItWasClosed() throws Exception {
        FragmentActivity page = session("acct_s4");
        SwitchAccount known = new SwitchAccount();
        known.mainAccountId = "acct_s4";
        known.accountId = "acct_s4b";
        known.loginId = "payer2@example.com";
        // The history account is passed as a list, and with it the account list is what appears
        // first, as the next lines expect.
        ControllerRouter.route("switchAccount", page, params("acct_s4", 3)
                .put("historyAccounts", Collections.singletonList(known)), collect);
        AccountManagerActivity manager = drive(AccountManagerActivity.class);
        assertNotNull(manager);
        // the list's "other account", the login's close (back to the list), then "other account" again
        shown(manager, AccountListFragment.class).getView().findViewById(R.id.tv_other_account).performClick();
        AccountLoginFragment first = shown(manager, AccountLoginFragment.class);
        ((ViewGroup) first.getView().findViewById(R.id.ftb)).getChildAt(2).performClick();
        shown(manager, AccountListFragment.class).getView().findViewById(R.id.tv_other_account).performClick();
        AccountLoginFragment again = shown(manager, AccountLoginFragment.class);
        assertNotNull("login shown again", again);
        // Closing and reopening the login ends no call, so there is still no result.
        assertTrue(results.isEmpty());
    }

    /** The fragment of the type whose dialog is showing. */
    private <F extends DialogFragment> F shown(FragmentActivity activity, Class<F> type) {
        // The loop allows up to 50 idles, and a fragment counts only with a view and a showing
        // dialog, which passes over one whose dialog was dismissed.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    return type.cast(f);
                }
            }
        }
        return null;
    }

    @Test
    public void ursPasswordCheckIsRefused() throws Exception {
        FragmentActivity page = session("acct_s3");
        ControllerRouter.route("verifyUrs", page, ControllerJsonBuilder.getUrsVerifyPwdJson("acct_s3", ""), collect);
        // An empty password is refused synchronously with FC1639, read with no idle.
        assertEquals("FC1639", results.get(0).code);
        ControllerRouter.route("verifyUrs", page, ControllerJsonBuilder.getUrsVerifyPwdJson("acct_s3", "secret"), collect);
        // With a password, the check needs a main-loop idle before its FC1640 failure is
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FC1640", results.get(1).code);
    }
}
