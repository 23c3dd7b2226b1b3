package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayManager;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login.activity.LoginActivityDelegate;
import com.netease.mpay.login.activity.MpayLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.MpayLoginRoutes;
import stubserver.MpayRoutes;
import stubserver.StubServer;

/**
 * J16/J17 through the main channel: the app's start initialises the mpay SDK with the shipped
 * game id, and the game's loginRequest runs the SDK's init against the service (stand-in) and
 * then opens the login screen: the login host activity showing the LoginActivityDelegate page.
 */
@RunWith(RobolectricTestRunner.class)
public class MpayLoginTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        MpayRoutes.install(server);
        MpayLoginRoutes.install(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginRequestOpensTheMpayLoginScreen() throws Exception {
        Game game = Game.start();
        // J16: the main channel handed the game and its screen to the SDK at init
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, MpayManager.getInstance().getMpayConfig("g123").mScreenOrientation);

        game.js("loginRequest", "[]");
        Intent screen = null;
        for (int i = 0; i < 100 && screen == null; i++) {
            // the SDK's init runs on a worker thread against the stand-in server first
            Thread.sleep(50);
            Game.idle();
            screen = shadowOf(game.client).getNextStartedActivity();
        }
        assertNotNull("login screen not opened", screen);
        assertEquals(MpayLoginActivity.class.getName(), screen.getComponent().getClassName());
        ActivityLauncher.ActivityName page = IntentData.getActivityClass(screen);
        assertEquals(ActivityLauncher.ActivityName.LoginActivity, page);
        assertEquals(LoginActivityDelegate.class.getName(), page.pageClass);
    }
}
