/*
 * Tests binding a guest to a mobile number, starting from JS. openBindPage logs a guest in and
 * opens the bind page, keeping the guest's uid in a field. agreeToTheRule and enterTheCode cover
 * the shared steps after the number is submitted: accepting the rule dialog and typing the SMS
 * code on the mobile page that opens. One test takes a number through a refused rule, then an
 * accepted one, to a bind that JS sees. The other registers an account on the number between
 * agreeing and entering the code, and expects a refusal.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.netease.xyfz.Game.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayManager;
import com.netease.mpay.R;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.login.activity.MpayLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MpayLoginRoutes;
import stubserver.MpayRoutes;

/**
 * Guest bind and the service rule, from JS: the bind screen tryGuestBind opens refuses an
 * empty number with its own message; a number not yet registered asks for the service rule
 * first: refusing keeps the screen, agreeing opens the mobile login page for that number, whose
 * SMS code binds the guest; a number that has an account by then is refused with the service's
 * reason, and the guest stays a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayGuestBindTest extends MpayLoginFixture {
    /**
     * Used by the full bind; the page-supplied number is only required to end with it.
     */
    private static final String MOBILE = "13700000081";
    /**
     * Gets an account registered mid-flow in the refusal test.
     */
    private static final String TAKEN = "13700000083";


    /**
     * JUnit makes a new instance for each test, so this is always the guest of the running test.
     */
    private String guest;

    /** A guest logged in from the login screen, then JS's tryGuestBind: the bind page it opens. */
    private Activity openBindPage() throws Exception {
        game.js("loginRequest", "[]");
        Game.waitFor(() -> shadowOf(game.client).peekNextStartedActivity() != null);
        Intent screen = shadowOf(game.client).getNextStartedActivity();
        assertNotNull("login screen not opened", screen);
        // The guest is logged in by calling loginWithOptions with the screen's intent, not by
        // tapping on the screen; the loginResult uid then names the guest.
        MpayManager.getInstance().loginWithOptions(game.client, new OnePassActionData(screen),
                new MpayManager.LoginOptions(2, true, false), 6, null);
        Game.waitFor(() -> game.event("loginResult") != null);
        guest = game.event("loginResult").getString("uid");

        game.js("tryGuestBind", "[]");
        Intent intent = shadowOf(game.client).getNextStartedActivity();
        assertEquals(ActivityLauncher.ActivityName.BindActivity, IntentData.getActivityClass(intent));
        return Robolectric.buildActivity(MpayLoginActivity.class, intent).setup().get();
    }

    /** Agrees to the service rule the bind page asks for; the mobile login page it then opens. */
    private static Intent agreeToTheRule(Activity bind, Dialog before) throws Exception {
        // The dialog must differ from before and be showing; this skips a refused rule dialog that
        // is still the latest one. With null, any showing dialog counts.
        Game.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive));
        // getNext consumes the intent, so a later check on the bind page sees only activities
        // started after this.
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityLauncher.ActivityName.MobileLoginActivity, IntentData.getActivityClass(next));
        return next;
    }

    /** The page for the number opened, the user types the SMS code sent to it. */
    private static Activity enterTheCode(Intent next) throws Exception {
        final Activity mobilePage = Robolectric.buildActivity(MpayLoginActivity.class, next).setup().get();
        // The number travels in the intent's preferAccount; the SMS code is looked up by it in the
        // routes.
        final String number = new AccountLoginData(next).preferAccount;
        Game.waitFor(() -> MpayLoginRoutes.smsCodeSentTo(number) != null);
        // Cleared so later toast checks see only what the mobile page shows after the code is
        // typed.
        ShadowToast.reset();
        ((EditText) mobilePage.findViewById(R.id.netease_mpay__sms_input)).setText(MpayLoginRoutes.smsCodeSentTo(number));
        return mobilePage;
    }

    @Test
    public void unregisteredNumberAsksForTheServiceRuleThenItsSmsCodeBindsTheGuest() throws Exception {
        final Activity bind = openBindPage();
        EditText mobile = (EditText) bind.findViewById(R.id.netease_mpay__mobile_input);

        mobile.setText("");
        ShadowToast.reset();
        tap(bind.findViewById(R.id.netease_mpay__login_login));
        // An empty number is refused locally, with no rule dialog shown.
        assertEquals(bind.getString(R.string.netease_mpay__login_input_mobile), ShadowToast.getTextOfLatestToast());

        mobile.setText(MOBILE);
        tap(bind.findViewById(R.id.netease_mpay__login_login));
        Game.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        final Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule.isShowing());
        // Refusing the rule dismisses the dialog but keeps the bind page, and no mobile page is
        // started.
        tap(rule.findViewById(R.id.netease_mpay__alert_negative));
        assertTrue(!rule.isShowing() && !bind.isFinishing());
        assertNull(shadowOf(bind).getNextStartedActivity());

        // Submitting again asks the rule again; the refused dialog is passed so the wait picks up
        // the new one.
        tap(bind.findViewById(R.id.netease_mpay__login_login));
        Intent next = agreeToTheRule(bind, rule);
        String number = new AccountLoginData(next).preferAccount;
        // endsWith, not equals, so a number with a prefix added by the page still matches.
        assertTrue(number.endsWith(MOBILE));

        // the code sent to the number binds the guest to it (the same user, now the number's): the result reaches JS
        Activity mobilePage = enterTheCode(next);
        Game.waitFor(mobilePage::isFinishing);
        assertTrue("mobile page still open", mobilePage.isFinishing());
        // Robolectric does not deliver results, so the mobile page's result is given to the bind
        // page here.
        shadowOf(bind).receiveResult(next, shadowOf(mobilePage).getResultCode(), shadowOf(mobilePage).getResultIntent());
        Game.waitFor(() -> game.event("loginResult") != null);
        JSONObject result = game.event("loginResult");
        assertNotNull("no bind result in JS", result);
        assertEquals(0, result.getInt("code"));
        // The bind keeps the guest's uid: the same account now carries the number as its name and
        // type 7 in place of the guest's.
        assertEquals(guest, result.getString("uid"));
        assertEquals(number, MpayRoutes.findAccount(guest).name);
        assertEquals(7, MpayRoutes.findAccount(guest).loginType);
        // the user center now shows the number, no longer the guest's warning
        game.js("userCenterRequest", "[]");
        Activity center = MpayAccountTest.next(game.client);
        assertEquals(View.GONE, center.findViewById(R.id.netease_mpay__user_center_guest_warn).getVisibility());
    }

    @Test
    public void aNumberThatHasAnAccountMeanwhileIsRefusedAndTheGuestStays() throws Exception {
        Activity bind = openBindPage();
        ((EditText) bind.findViewById(R.id.netease_mpay__mobile_input)).setText(TAKEN);
        tap(bind.findViewById(R.id.netease_mpay__login_login));
        Intent next = agreeToTheRule(bind, null);
        // Registers the same number the page carries, after the rule was agreed but before the
        // code is entered.
        MpayRoutes.account("g123", 7, new AccountLoginData(next).preferAccount); // someone logs in with it

        final Activity mobilePage = enterTheCode(next);
        Game.waitFor(() -> ShadowToast.showedToast("this number already has an account"));
        assertTrue("service's refusal not shown", ShadowToast.showedToast("this number already has an account"));
        assertFalse(mobilePage.isFinishing());
        // Nothing is bound to the guest, and its account keeps the guest's type 2.
        assertNull(MpayLoginRoutes.boundUserOf(guest));
        assertEquals(2, MpayRoutes.findAccount(guest).loginType);
    }
}
