/*
 * Checks two JS actions once loginRequest has opened the login host: logout answers with code 0
 * and clears the stored account, and guest bind starts the bind page. It sets up on its own rather
 * than through the shared fixture, starting a StubServer with the general and login routes and
 * then the game, and it stops the server after each test.
 */
package com.netease.xyfz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.MpayApi;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.OnePassActionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.MpayLoginRoutes;
import stubserver.MpayRoutes;
import stubserver.StubServer;

/**
 * From JS, once loginRequest has opened the login screen: tryLogout ends the game's login
 * (logoutResult 0, no current account); tryGuestBind opens the bind screen (ActivityName.BindActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class MpayLogoutTest {
    private StubServer server;
    private Game game;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        MpayRoutes.install(server);
        MpayLoginRoutes.install(server);
        game = Game.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logoutAnswersAndGuestBindOpensTheBindScreen() throws Exception {
        game.js("loginRequest", "[]");
        Intent screen = null;
        // Settles up to 100 single steps, until loginRequest has loaded settings and started the
        // login host.
        for (int i = 0; i < 100 && screen == null; i++) {
            Game.settle(1);
            screen = shadowOf(game.client).getNextStartedActivity();
        }
        assertNotNull("login screen not opened", screen);
        game.js("tryLogout", "[]");
        Game.settle(5);
        assertEquals(0, game.event("logoutResult").getInt("code"));
        // The account store is opened for the game id taken from the screen's intent; no current
        // account of USER_TYPE means logout cleared it.
        assertNull(new PayConfigLoader(game.client, new OnePassActionData(screen).getGameId())
                .getAccountStore().getCurrentAccount(MpayApi.USER_TYPE));

        game.js("tryGuestBind", "[]");
        // Read with no settle, so the bind page's intent must be started within the tryGuestBind
        // call itself.
        Intent bind = shadowOf(game.client).getNextStartedActivity();
        assertEquals(ActivityLauncher.ActivityName.BindActivity, IntentData.getActivityClass(bind));
    }
}
