/*
 * Drives the login UI from JS's loginRequest through the login screen, the mobile login page and
 * the related-login page. Each page is built from the intent the previous one started, because
 * Robolectric only records started activities and does not launch them. openRelatedPage must run
 * first: it fills the shared page and intent fields. The tests then use those fields to hand each
 * page's result back to the page that started it.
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
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.R;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.IntentData;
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
 * Related-account login, from JS's loginRequest: the SMS code of a number linked to an e-mail
 * account on the mobile login page asks which account to log in with (the related-login page,
 * listing that account); choosing it logs the e-mail account in, and the result reaches JS; an
 * account unlinked from the number meanwhile is refused with the service's message.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayRelatedLoginTest extends MpayLoginFixture {
    private static final String MOBILE = "13700000095";
    private static final String EMAIL = "linked95@example.com";


    /**
     * Takes the intent off the queue with getNextStartedActivity, unlike the peek in the wait, so
     * a later call sees only later starts. The assertion fails the test when the wait ends with
     * nothing started.
     */
    private static Intent nextStarted(Activity page) throws Exception {
        Game.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull("no page opened", next);
        return next;
    }

    /**
     * The linked number as the mobile page holds it. It is read back from the page's intent so the
     * route calls use exactly the same string.
     */
    private String number;
    /**
     * These pages and intents belong to one walk through the flow and are set by openRelatedPage.
     * The intents are what receiveResult needs to match each child page to its request.
     */
    private Activity screen, mobilePage, related;
    private Intent mobileIntent, relatedIntent;

    /** JS's loginRequest, the number on the login screen, its SMS code on the mobile login page: the related-login page opened. */
    private void openRelatedPage() throws Exception {
        game.js("loginRequest", "[]");
        Intent screenIntent = nextStarted(game.client);
        screen = Robolectric.buildActivity(MpayLoginActivity.class, screenIntent).setup().get();
        Game.waitFor(() -> screen.findViewById(R.id.netease_mpay__mobile_input) != null);
        // The privacy box is ticked before the login button is tapped, and that tap is then
        // answered through a dialog's positive button.
        tap(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        ((EditText) screen.findViewById(R.id.netease_mpay__mobile_input)).setText(MOBILE);
        tap(screen.findViewById(R.id.netease_mpay__login_login));
        Game.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.netease_mpay__alert_positive));
        mobileIntent = nextStarted(screen);
        assertEquals(ActivityLauncher.ActivityName.MobileLoginActivity, IntentData.getActivityClass(mobileIntent));

        // the number (with the region's zone) is linked to an e-mail account; its SMS code typed on the mobile login page
        mobilePage = Robolectric.buildActivity(MpayLoginActivity.class, mobileIntent).setup().get();
        // preferAccount carries the number in the form the page will send it, so the link below is
        // made on that string rather than on MOBILE.
        number = new AccountLoginData(mobileIntent).preferAccount;
        // The e-mail account and its link are added only after the mobile page has opened but
        // before its code is typed, so the service finds the link when it checks the code.
        MpayLoginRoutes.addEmailAccount(EMAIL, "pw-95");
        MpayLoginRoutes.linkEmailAccount(number, EMAIL);
        // The mobile page requests the code by itself; waiting until the routes hold it avoids
        // typing a null code.
        Game.waitFor(() -> MpayLoginRoutes.smsCodeSentTo(number) != null);
        ((EditText) mobilePage.findViewById(R.id.netease_mpay__sms_input)).setText(MpayLoginRoutes.smsCodeSentTo(number));
        // Typing the code is enough to move on: no button is tapped before the related-login page
        // is started.
        relatedIntent = nextStarted(mobilePage);
        assertEquals(ActivityLauncher.ActivityName.MobileRelatedLoginActivity, IntentData.getActivityClass(relatedIntent));
        // All three pages are MpayLoginActivity; only the intent decides which page each one
        // shows.
        related = Robolectric.buildActivity(MpayLoginActivity.class, relatedIntent).setup().get();
    }

    /** The item of the related account listed on the page. */
    private View listedAccount() {
        // The item view is built straight from the adapter at position 0 rather than taken from
        // the list's children. Exactly one listed account, named EMAIL, is required.
        ListView list = related.findViewById(R.id.netease_mpay__user_list2);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals(EMAIL, ((TextView) item.findViewById(R.id.netease_mpay__login_username)).getText().toString());
        return item;
    }

    @Test
    public void numberLinkedToAnEmailAccountLogsTheChosenAccountIn() throws Exception {
        openRelatedPage();
        // the related-login page lists the linked account; choosing it logs that account in
        tap(listedAccount());
        // Choosing the account finishes the related page. Its result then passes by hand from the
        // related page to the mobile page to the login screen, each receiveResult keyed by the
        // intent that started the child.
        Game.waitFor(related::isFinishing);
        assertTrue("related page still open", related.isFinishing());
        shadowOf(mobilePage).receiveResult(relatedIntent, shadowOf(related).getResultCode(), shadowOf(related).getResultIntent());
        Game.waitFor(mobilePage::isFinishing);
        shadowOf(screen).receiveResult(mobileIntent, shadowOf(mobilePage).getResultCode(), shadowOf(mobilePage).getResultIntent());
        Game.waitFor(() -> game.event("loginResult") != null);
        JSONObject result = game.event("loginResult");
        assertNotNull("no login result in JS", result);
        // Code 0 is success. The uid must resolve to the e-mail account with login type 1, not to
        // the mobile number's own account.
        assertEquals(0, result.getInt("code"));
        MpayRoutes.Account user = MpayRoutes.findAccount(result.getString("uid"));
        assertEquals(1, user.loginType);
        assertEquals(EMAIL, user.name);
    }

    @Test
    public void anAccountUnlinkedMeanwhileIsRefusedWithTheServicesMessage() throws Exception {
        openRelatedPage();
        // The item is taken while the link still exists, so the page offers the account that the
        // next line unlinks.
        View item = listedAccount();
        MpayLoginRoutes.unlinkEmailAccount(number, EMAIL);
        // Clearing earlier toasts makes showedToast match only what the tap below produces.
        ShadowToast.reset();
        tap(item);
        Game.waitFor(() -> ShadowToast.showedToast("this account is not linked to the number"));
        assertTrue("service's refusal not shown", ShadowToast.showedToast("this account is not linked to the number"));
        // A refusal leaves the related page open and sends no loginResult to JS.
        assertFalse(related.isFinishing());
        assertNull(game.event("loginResult"));
    }
}
