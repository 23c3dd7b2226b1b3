/*
 * setUp starts a fresh stub server per test with the core and login routes. It registers a device
 * for the game, saves its id in the DeviceStore and saves default common config, so login pages
 * can open. Each page is started from the game activity, and host turns the launch intent it
 * recorded into the MpayLoginActivity that shows the page. tap advances the clock past the SDK's
 * one-second tap guard before clicking, and toastAfter and waitFor drain the main looper until a
 * toast appears or the page finishes. The password typed on the set-password page is the one the
 * mobile login page later accepts.
 */
package com.netease.mpay.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.MpayManager;
import com.netease.mpay.R;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.store.DeviceStore;
import com.netease.mpay.intent.AccountLoginData;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntentData;
import com.netease.mpay.intent.MobileVerifyIntent;
import com.netease.mpay.server.response.AccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.MpayLoginRoutes;
import stubserver.MpayRoutes;
import stubserver.StubServer;

/**
 * Mobile + password, set password and SMS verify: the set-password page as a login that asks
 * for one opens it (MpayManager.startSetPass) refuses an empty password with its own message and
 * sets the typed one; the mobile login page (ActivityName.MobileLoginActivity, as the login window
 * opens it for a registered number) then logs in with that password and refuses a wrong one; the
 * SMS verify page (MpayManager.startSmsVerify) for the saved account sends a code on open, refuses
 * an empty and a wrong code, each with its message, and finishes the held login with the right one.
 */
@RunWith(RobolectricTestRunner.class)
public class MobilePasswordLoginTest {
    private static final String GAME = "g-mpwd";
    private static final String MOBILE = "13700000071";
    private StubServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        MpayRoutes.install(server);
        MpayLoginRoutes.install(server);
        // setup runs the full create-start-resume cycle, so the game activity is a live launcher
        // for every page.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        MpayManager.getInstance().init(game, GAME, "key", new MpayConfig());
        MpayRoutes.Device device = MpayRoutes.registerDevice(GAME, "udid-mpwd");
        DeviceInfo info = new DeviceInfo();
        info.deviceId = device.id;
        // Only the device id is stored; the pages read it from this store for GAME.
        new DeviceStore(game, GAME).save(info);
        // the common settings the SDK's init keeps before any login page shows
        new CommonConfigStore(game).saveCommonConfig(new DepositInfo());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Same common data for every page: game GAME with user key "uk".
     */
    private static AuthIntentData auth() {
        return new AuthIntentData(new IntentData.CommonData(GAME, "uk", null), null, null, false);
    }

    /** The host activity the page was launched in, created from the intent the game's activity sent. */
    private Activity host() {
        // getNextStartedActivity consumes the recorded intent, so each call picks up the page
        // launched just before it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(MpayLoginActivity.class, intent).setup().get();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 20 ms sleep plus a looper drain, about four seconds; it returns
        // quietly on timeout, so callers assert the outcome afterwards.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A tap as the user makes it: the SDK drops a tap within a second of the last one. */
    private static void tap(Activity activity, int id) {
        // Moves the looper clock 1100 ms, past the one-second guard since the previous tap; the
        // click itself runs synchronously.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        activity.findViewById(id).performClick();
    }

    private static String toastAfter(Runnable click) throws Exception {
        // Cleared so a toast from an earlier step is not read as this click's.
        ShadowToast.reset();
        click.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Null when no toast came in time, which then fails the caller's assertEquals.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordSetOnItsPageLogsTheNumberIn() throws Exception {
        MpayRoutes.Account account = MpayRoutes.account(GAME, 7, MOBILE);
        String token = MpayRoutes.issueToken(account.userId, MpayRoutes.registerDevice(GAME, "udid-mpwd").id);

        MpayManager.getInstance().startSetPass(game, new LoginIntentData(auth(), account.userId, MOBILE, token, false,
                AccountLoginData.LoginFrom.LOGIN), null, 3);
        final Activity setPass = host();
        // An empty password field gives the page's own prompt text rather than a server reply.
        assertEquals(setPass.getString(R.string.netease_mpay__login_input_password),
                toastAfter(() -> tap(setPass, R.id.netease_mpay__set)));
        ((EditText) setPass.findViewById(R.id.netease_mpay__password_input)).setText("secret-71");
        tap(setPass, R.id.netease_mpay__set);
        // The page finishing is the sign the typed password was set.
        waitFor(setPass::isFinishing);
        assertTrue(setPass.isFinishing());

        ActivityLauncher.launch(game, ActivityLauncher.ActivityName.MobileLoginActivity,
                new AccountLoginData(auth(), MOBILE, null, AccountLoginData.LoginFrom.LOGIN, new AccountInfo(true, false, false)), null, 6);
        final Activity login = host();
        // The login button's text confirms the page opened in password-login mode.
        assertEquals(login.getString(R.string.netease_mpay__login), ((android.widget.TextView) login.findViewById(R.id.netease_mpay__login)).getText().toString());
        final EditText password = (EditText) login.findViewById(R.id.netease_mpay__password_input);
        password.setText("secret-72");
        // A wrong password draws the stub service's error text as a toast.
        assertEquals("wrong password", toastAfter(() -> tap(login, R.id.netease_mpay__login)));
        password.setText("secret-71");
        tap(login, R.id.netease_mpay__login);
        waitFor(login::isFinishing);
        assertTrue(login.isFinishing());

        // the service holds the next login of the saved account for SMS verification
        MpayManager.getInstance().startSmsVerify(game, new MobileVerifyIntent(auth(), account.userId, MOBILE, false), null, 3);
        final Activity verify = host();
        // The page requests a code on open; the stub records the code it sent to MOBILE.
        waitFor(() -> MpayLoginRoutes.smsCodeSentTo(MOBILE) != null);
        String code = MpayLoginRoutes.smsCodeSentTo(MOBILE);
        assertEquals(verify.getString(R.string.netease_mpay__login_input_captcha),
                toastAfter(() -> tap(verify, R.id.netease_mpay__verify)));
        final EditText input = (EditText) verify.findViewById(R.id.netease_mpay__sms_input);
        // Picks a code sure to differ from the sent one: "222222" if the sent code is "111111",
        // otherwise "111111".
        input.setText(code.equals("111111") ? "222222" : "111111");
        assertEquals("wrong SMS code", toastAfter(() -> tap(verify, R.id.netease_mpay__verify)));
        input.setText(code);
        tap(verify, R.id.netease_mpay__verify);
        waitFor(verify::isFinishing);
        // The right code lets the held login finish and close the page.
        assertTrue(verify.isFinishing());
    }
}
