/*
 * Walks each mobile entry page without building the login screen: nextPageOf launches the entry
 * from a bare Activity with an EnterMobileIntent built from the screen's common data, then builds
 * the page in MpayLoginActivity. On that page an empty tap must give the input prompt, a filled
 * tap the rule dialog, and agreeing must start the next page, whose ActivityName is returned. The
 * last test launches the SMS code page directly and stops the server before building it, so its
 * send fails.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.netease.xyfz.Game.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.R;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.EnterMobileIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.intent.RegisterLoginData;
import com.netease.mpay.login.activity.MpayLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Mobile entry ways (login types 7 and 14), as the login window's channel switch opens them
 * (MpayManager's EnterMobileIntent for each) once loginRequest has loaded the game's settings: an empty number gets the page's own message;
 * a number not yet registered asks for the service rule, and agreeing goes on to the way's next
 * page (type 7: the mobile login page, type 14: the SMS code page).
 */
@RunWith(RobolectricTestRunner.class)
public class MpayMobileEntryTest extends MpayLoginFixture {
    /**
     * Number expected to be unknown to the routes, so submitting it asks for the service rule.
     */
    private static final String MOBILE = "13700000091";

    /** The way's next page, after an empty number and the service rule for a new one. */
    private static ActivityLauncher.ActivityName nextPageOf(Intent screen, ActivityLauncher.ActivityName entry) throws Exception {
        // A plain Activity serves only as the launcher; its started intent is taken to build the
        // real page.
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        AuthIntentData auth = new AuthIntentData(new OnePassActionData(screen).getCommonData(), null, null, false);
        ActivityLauncher.launch(window, entry, new EnterMobileIntent(auth, null, null), null, 6);
        final Activity way = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(window).getNextStartedActivity()).setup().get();
        // Waits until the page has put its input in the view tree, which happens after setup.
        Game.waitFor(() -> way.findViewById(R.id.netease_mpay__mobile_input) != null);
        EditText mobile = (EditText) way.findViewById(R.id.netease_mpay__mobile_input);

        // Cleared so that the toast read next can only come from this empty tap.
        ShadowToast.reset();
        tap(way.findViewById(R.id.netease_mpay__login_login));
        // Compared with the page's own string resource, not a fixed text.
        assertEquals(way.getString(R.string.netease_mpay__login_input_mobile), ShadowToast.getTextOfLatestToast());

        mobile.setText(MOBILE);
        tap(way.findViewById(R.id.netease_mpay__login_login));
        // waitFor may return without a dialog, so it is checked again to fail with a message.
        Game.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue("service rule not asked", rule != null && rule.isShowing());
        // The positive button agrees to the rule; the next page must then have been started from
        // the entry page.
        tap(rule.findViewById(R.id.netease_mpay__alert_positive));
        Intent next = shadowOf(way).getNextStartedActivity();
        assertNotNull(next);
        return IntentData.getActivityClass(next);
    }

    @Test
    public void mobileEntryWaysGoOnToTheirNextPage() throws Exception {
        game.js("loginRequest", "[]");
        Game.waitFor(() -> shadowOf(game.client).peekNextStartedActivity() != null);
        Intent screen = shadowOf(game.client).getNextStartedActivity();
        assertNotNull("login screen not opened", screen);
        // Each entry page leads to its own next page: EnterMobileActivity to MobileLoginActivity,
        // and EnterMobile2Activity to Mobile2LoginActivity.
        assertEquals(ActivityLauncher.ActivityName.MobileLoginActivity, nextPageOf(screen, ActivityLauncher.ActivityName.EnterMobileActivity));
        assertEquals(ActivityLauncher.ActivityName.Mobile2LoginActivity, nextPageOf(screen, ActivityLauncher.ActivityName.EnterMobile2Activity));
    }

    /**
     * The SMS code page (type 14's next page) sends its code as it opens; a send that fails for
     * want of a network says so and leaves the page open to send again, the login not ended.
     */
    @Test
    public void smsCodePageStaysOpenWhenItsCodeCannotBeSent() throws Exception {
        game.js("loginRequest", "[]");
        Game.waitFor(() -> shadowOf(game.client).peekNextStartedActivity() != null);
        Intent screen = shadowOf(game.client).getNextStartedActivity();
        assertNotNull("login screen not opened", screen);
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        AuthIntentData auth = new AuthIntentData(new OnePassActionData(screen).getCommonData(), null, null, false);
        ActivityLauncher.launch(window, ActivityLauncher.ActivityName.Mobile2LoginActivity,
                new RegisterLoginData(auth, MOBILE, null, AccountLoginData.LoginFrom.LOGIN, null), null, 6);

        // Stopped after the launch intent exists but before the page is built, so the code send on
        // open finds no server.
        server.stop();
        ShadowToast.reset();
        Activity page = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(window).getNextStartedActivity()).setup().get();
        Game.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull("the unsent code not told", ShadowToast.getTextOfLatestToast());
        // Some toast must have been shown, and the page must still be open for another send.
        assertFalse("the login ended", page.isFinishing());
    }
}
