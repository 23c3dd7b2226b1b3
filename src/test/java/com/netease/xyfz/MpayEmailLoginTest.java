/*
 * Drives the e-mail login way from start to finish under Robolectric. A JS loginRequest starts the
 * login screen, and the test builds that screen from the captured intent, taps into the e-mail way
 * and builds that way's page. It then runs a series of attempts through login(). Each attempt's
 * outcome is read from the latest toast, the password field, the page's finishing state and the
 * game's loginResult event. Robolectric only records started activities and results, so the final
 * result is handed back to the screen by hand.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.netease.xyfz.Game.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login.activity.MpayLoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import stubserver.MpayLoginRoutes;
import stubserver.MpayRoutes;

/**
 * The e-mail account way (login type 1) from the login screen loginRequest opens: its page
 * shows its Register and Forgot password links, refuses empty fields and a name that is no e-mail address with its own messages, shows the service's answer to a wrong password and
 * clears the password, and a right one ends in the login result in JS.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayEmailLoginTest extends MpayLoginFixture {
    /**
     * The address used by the last three attempts, so the format checks pass and only the password
     * decides the outcome.
     */
    private static final String EMAIL = "player7@example.com";

    @Before
    public void addAccount() {
        // This password matches the one in the final, successful attempt.
        MpayLoginRoutes.addEmailAccount(EMAIL, "right-pass-1");
    }


    /**
     * Each call overwrites both fields, so an attempt depends only on what the page itself did
     * after the previous one.
     */
    private static void login(Activity page, String email, String password) {
        ((EditText) page.findViewById(R.id.netease_mpay__urs_email)).setText(email);
        ((EditText) page.findViewById(R.id.netease_mpay__password_input)).setText(password);
        ShadowToast.reset();
        tap(page.findViewById(R.id.netease_mpay__login));
    }

    @Test
    public void emailWayLogsInWithTheAccountsPassword() throws Exception {
        game.js("loginRequest", "[]");
        // peek leaves the intent in place, so getNextStartedActivity on the next line still finds
        // and consumes it.
        Game.waitFor(() -> shadowOf(game.client).peekNextStartedActivity() != null);
        Activity screen = Robolectric.buildActivity(MpayLoginActivity.class, shadowOf(game.client).getNextStartedActivity()).setup().get();
        Game.waitFor(() -> screen.findViewById(R.id.netease_mpay__login_other_channel_first) != null);
        // The privacy box must be ticked first; with it unticked the screen only shows the
        // agree-to-rules toast (see MpayLoginScreenTest).
        tap(screen.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        tap(screen.findViewById(R.id.netease_mpay__login_other_channel_first).findViewById(R.id.netease_mpay__login_type_icon));
        Game.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent way = shadowOf(screen).peekNextStartedActivity();
        assertEquals(ActivityLauncher.ActivityName.UrsLoginActivity, IntentData.getActivityClass(way));
        Activity page = Robolectric.buildActivity(MpayLoginActivity.class, way).setup().get();
        assertFalse("e-mail page closed", page.isFinishing());
        assertEquals(page.getString(R.string.netease_mpay__login_register), ((TextView) page.findViewById(R.id.netease_mpay__register)).getText().toString());
        assertEquals(page.getString(R.string.netease_mpay__login_forget_password), ((TextView) page.findViewById(R.id.netease_mpay__login_forget_password)).getText().toString());

        // With both fields empty, only the missing-account message appears; the password is not
        // checked yet.
        login(page, "", "");
        assertEquals(page.getString(R.string.netease_mpay__login_err_no_input_account), ShadowToast.getTextOfLatestToast());
        // "player7" has no domain, so the format template is filled with the e-mail channel's
        // name.
        login(page, "player7", "right-pass-1");
        assertEquals(page.getString(R.string.netease_mpay__login_err_format_template, page.getString(R.string.netease_mpay__login_channel_urs)),
                ShadowToast.getTextOfLatestToast());
        login(page, EMAIL, "");
        assertEquals(page.getString(R.string.netease_mpay__login_input_login_password), ShadowToast.getTextOfLatestToast());

        // The local checks above are asserted right after the tap, but the wrong password's reply
        // from the routes is waited for.
        login(page, EMAIL, "wrong-pass");
        Game.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        // After the refusal the password field is cleared and the typed address kept, the page
        // stays open and no loginResult reaches JS.
        assertEquals("", ((EditText) page.findViewById(R.id.netease_mpay__password_input)).getText().toString());
        assertFalse(page.isFinishing());
        assertNull(game.event("loginResult"));

        login(page, EMAIL, "right-pass-1");
        Game.waitFor(page::isFinishing);
        // The page's result code and intent are passed to the screen as its activity result; only
        // then does the screen finish the login and tell JS.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Game.waitFor(() -> game.event("loginResult") != null);
        JSONObject result = game.event("loginResult");
        assertNotNull("no login result in JS", result);
        assertEquals(0, result.getInt("code"));
        // The uid in the JS result is looked up in the routes' account table to show which account
        // logged in.
        MpayRoutes.Account account = MpayRoutes.findAccount(result.getString("uid"));
        assertEquals(EMAIL, account.name);
        assertEquals(1, account.loginType);
    }
}
