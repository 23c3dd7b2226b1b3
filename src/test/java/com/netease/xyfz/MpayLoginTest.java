/*
 * Drives the mpay login from the game's JS side through Robolectric activities, then checks what
 * reached JS and what the routes recorded. openLoginScreen fires loginRequest and polls the client
 * for the started login host, and openSmsPage and guestLogin build on that intent to reach the SMS
 * and guest ways. openSmsPage also sets the screen and smsPage fields, which the SMS test later
 * uses to hand the page's result back to the screen. Each test calls the JS "test" action before
 * acting, so loginResults and game.event count only what came after. The role tests reuse a guest
 * login and read the uploads the routes stored for its uid.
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
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayManager;
import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.intent.RegisterLoginData;
import com.netease.mpay.login.activity.LoginActivityDelegate;
import com.netease.mpay.login.activity.MpayLoginActivity;
import com.netease.mpay.server.response.MobileLoginInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.MpayLoginRoutes;
import stubserver.MpayRoutes;

/**
 * Login through the main channel. The app's start initialises the mpay SDK with the shipped
 * game id; the game's loginRequest registers the device and loads the game's settings from the
 * service (stand-in), then opens the login screen (the login host showing LoginActivityDelegate).
 * The two ways in finish with the login result in JS, told once, by the screen: guest (the screen's
 * guest way: LoginFlow, no page of its own) and mobile number + SMS code (the code page, whose
 * result comes back to the screen).
 */
@RunWith(RobolectricTestRunner.class)
public class MpayLoginTest extends MpayLoginFixture {
    /**
     * Number typed on the SMS page; the routes are asked for the code sent to it, and the account
     * they create must carry it as its name.
     */
    private static final String MOBILE = "13800000001";

    /** JS loginRequest up to the login screen it opens. */
    private Intent openLoginScreen() throws Exception {
        game.js("loginRequest", "[]");
        Intent screen = null;
        // Settles one step at a time, for up to 100 tries, because loginRequest first registers
        // the device and loads settings over the routes before it starts the login host; the loop
        // stops at the first started intent.
        for (int i = 0; i < 100 && screen == null; i++) {
            Game.settle(1);
            screen = shadowOf(game.client).getNextStartedActivity();
        }
        assertNotNull("login screen not opened", screen);
        return screen;
    }

    /**
     * Set by openSmsPage: the login host the SMS page is launched from, which later receives that
     * page's result.
     */
    private Activity screen;
    /**
     * The intent that started the SMS page, passed back with its result so the screen can match
     * the result to its request.
     */
    private Intent smsPage;

    /** The SMS-code page for the number, as the screen's mobile way opens it; its code is sent on open. */
    private Activity openSmsPage(Intent screenIntent) throws Exception {
        // The screen is built from loginRequest's intent, and ActivityLauncher is called on it
        // directly rather than through a tap on the mobile way.
        screen = Robolectric.buildActivity(MpayLoginActivity.class, screenIntent).setup().get();
        OnePassActionData data = new OnePassActionData(screenIntent);
        ActivityLauncher.launch(screen, ActivityLauncher.ActivityName.Mobile2LoginActivity,
                new RegisterLoginData(data.buildCommonData(), MOBILE, null, AccountLoginData.LoginFrom.LOGIN, new MobileLoginInfo()), null, 6);
        // Taking the intent also removes it from the screen's queue of started activities.
        smsPage = shadowOf(screen).getNextStartedActivity();
        // The page runs in the same MpayLoginActivity host as the screen; the intent decides which
        // page it shows.
        Activity page = Robolectric.buildActivity(MpayLoginActivity.class, smsPage).setup().get();
        // Gives the page time to send its code on open, so smsCodeSentTo finds the code
        // afterwards.
        Game.settle(20);
        return page;
    }

    /** How many times the game heard a login since the last JS call. */
    private long loginResults() {
        // Counts every matching entry instead of reading the latest one, so a login reported twice
        // makes the count 2 and fails the tests that expect exactly 1.
        return game.sent().stream().filter(e -> e.startsWith("loginResult ")).count();
    }

    @Test
    public void loginRequestOpensTheMpayLoginScreen() throws Exception {
        // The main channel handed the game and its screen to the SDK at init
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, MpayManager.getInstance().getMpayConfig("g123").mScreenOrientation);

        Intent screen = openLoginScreen();
        assertEquals(MpayLoginActivity.class.getName(), screen.getComponent().getClassName());
        // Every page shares the host class, so the page shown is told by the ActivityName in the
        // intent, and its pageClass must be the delegate.
        ActivityLauncher.ActivityName page = IntentData.getActivityClass(screen);
        assertEquals(ActivityLauncher.ActivityName.LoginActivity, page);
        assertEquals(LoginActivityDelegate.class.getName(), page.pageClass);
    }

    /** Guest login as the screen's guest way runs it (LoginFlow), told with the screen's data; JS's events are read from here on. */
    private Intent guestLogin() throws Exception {
        Intent screen = openLoginScreen();
        guestLogin(screen);
        return screen;
    }

    private void guestLogin(Intent screen) throws Exception {
        // Marks the start of reading JS events, so events from loginRequest are not counted.
        game.js("test", "[]");
        // Calls the SDK's loginWithOptions directly with the screen's data; the screen itself is
        // never built or tapped.
        MpayManager.getInstance().loginWithOptions(game.client, new OnePassActionData(screen),
                new MpayManager.LoginOptions(2, true, false), 6, null);
        Game.settle(40);
    }

    @Test
    public void guestLoginEndsWithTheLoginResultInJs() throws Exception {
        // the screen shown, its guest way (under "more") tapped
        Activity shown = Robolectric.buildActivity(MpayLoginActivity.class, openLoginScreen()).setup().get();
        Game.settle(10);
        game.js("test", "[]");
        // The privacy agreement is ticked before any way is tapped, and then the second channel's
        // icon opens the list of other ways.
        tap(shown.findViewById(R.id.netease_mpay__privacy_checkbox_content));
        tap(shown.findViewById(R.id.netease_mpay__login_other_channel_second).findViewById(R.id.netease_mpay__login_type_icon));
        RecyclerView ways = shown.findViewById(R.id.netease_mpay__login_entrance_list);
        // The list's first item is created and bound by hand from its adapter, so its icon can be
        // tapped without laying the list out; position 0 is taken as the guest way.
        RecyclerView.ViewHolder guestWay = ways.getAdapter().createViewHolder(ways, 0);
        ways.getAdapter().bindViewHolder(guestWay, 0);
        tap(guestWay.itemView.findViewById(R.id.netease_mpay__login_channel_icon));
        Game.settle(40);

        JSONObject login = game.event("loginResult");
        assertNotNull("no login result in JS", login);
        assertEquals(0, login.getInt("code"));
        // The uid and session are checked against the routes: the account has login type 2, and
        // the session token maps back to that same account.
        MpayRoutes.Account guest = MpayRoutes.findAccount(login.getString("uid"));
        assertEquals(2, guest.loginType);
        assertEquals(guest, MpayRoutes.userOfToken(login.getString("session")));
        assertEquals(1, loginResults());
    }

    @Test
    public void smsCodeLoginEndsWithTheLoginResultInJs() throws Exception {
        Activity page = openSmsPage(openLoginScreen());
        // The code the routes recorded as sent when the page opened; null means the page never
        // sent it.
        String code = MpayLoginRoutes.smsCodeSentTo(MOBILE);
        assertNotNull("no code sent on open", code);

        game.js("test", "[]");
        ((EditText) page.findViewById(R.id.netease_mpay__sms_input)).setText(code);
        Game.settle(40);
        // the page's result back on the screen, which tells the game once
        shadowOf(screen).receiveResult(smsPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Game.settle(10);

        // Exactly one report, even though both the page and the screen held the result.
        assertEquals(1, loginResults());
        JSONObject login = game.event("loginResult");
        assertNotNull("no login result in JS", login);
        assertEquals(0, login.getInt("code"));
        MpayRoutes.Account user = MpayRoutes.findAccount(login.getString("uid"));
        assertEquals(7, user.loginType);
        assertEquals(MOBILE, user.name);
        assertTrue(page.isFinishing());
    }

    @Test
    public void smsPageOffersNoVoiceCodeSwitchWhenVoiceCodeIsOff() throws Exception {
        Activity page = openSmsPage(openLoginScreen());
        // The voice-code switch must be GONE under the settings loaded here, where voice code is
        // off.
        assertEquals(View.GONE, page.findViewById(R.id.netease_mpay__vvc_login).getVisibility());
    }

    @Test
    public void refusedSmsCodeShowsTheServersError() throws Exception {
        Activity page = openSmsPage(openLoginScreen());
        String code = MpayLoginRoutes.smsCodeSentTo(MOBILE);
        // Takes whichever of the two fixed strings differs from the code that was sent, so the
        // entry is wrong whatever code came.
        String wrong = code.equals("111111") ? "222222" : "111111";

        game.js("test", "[]");
        ((EditText) page.findViewById(R.id.netease_mpay__sms_input)).setText(wrong);
        Game.settle(40);

        // The toast must show the refusal text the routes return; then no login result reaches JS
        // and the page stays open for another try.
        assertTrue("server's refusal not shown", ShadowToast.showedToast("wrong SMS code"));
        assertNull(game.event("loginResult"));
        assertFalse(page.isFinishing());
    }

    /**
     * One role in the array form clientRoleEnter takes. Its uid, hostid and grade come back at the
     * routes as role_id, host_id and role_level, with the numbers as strings.
     */
    private static final String ROLE = "[{\"uid\":\"r-9\",\"name\":\"hero\",\"hostid\":3,\"grade\":40}]";

    @Test
    public void roleEnteredIsUploadedOnceForTheUser() throws Exception {
        guestLogin();
        String uid = game.event("loginResult").getString("uid");
        String role = ROLE;

        // Uploaded under the guest uid from the login just made.
        game.js("clientRoleEnter", role);
        Game.settle(20);
        List<JSONObject> roles = MpayRoutes.rolesUploadedBy(uid);
        assertEquals(1, roles.size());
        assertEquals("r-9", roles.get(0).getString("role_id"));
        assertEquals("3", roles.get(0).getString("host_id"));
        assertEquals("40", roles.get(0).getString("role_level"));

        // the same role entered again is not sent again
        game.js("clientRoleEnter", role);
        Game.settle(20);
        // Still 1 after the second entry, so a repeated role is filtered before it is sent.
        assertEquals(1, MpayRoutes.rolesUploadedBy(uid).size());
    }

    @Test
    public void roleRefusedForAnEndedLoginIsSentAfterTheNextLogin() throws Exception {
        Intent screen = guestLogin();
        String uid = game.event("loginResult").getString("uid");
        // the service ended this login
        MpayRoutes.revokeTokens(uid, new PayConfigLoader(game.client, "g123").getDeviceStore().getDevice().deviceId);

        game.js("clientRoleEnter", ROLE);
        Game.settle(20);
        // The upload is refused for the ended login and nothing is stored.
        assertTrue(MpayRoutes.rolesUploadedBy(uid).isEmpty());

        // Logs in again from the same screen intent; the same device gives back the same guest
        // uid.
        guestLogin(screen);
        assertEquals(uid, game.event("loginResult").getString("uid"));
        game.js("clientRoleEnter", ROLE);
        Game.settle(20);
        // One upload after the new login, so the refused role is sent again, once and not twice.
        assertEquals(1, MpayRoutes.rolesUploadedBy(uid).size());
    }
}
