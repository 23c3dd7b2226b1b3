/*
 * Each test gets a fresh StubServer with the mpay and login routes and a started game; the server
 * is stopped and the SDK's state forgotten afterwards.
 */
package com.netease.xyfz;

import org.junit.After;
import org.junit.Before;

import stubserver.MpayLoginRoutes;
import stubserver.MpayRoutes;
import stubserver.StubServer;

/** The mpay login tests' fixture: a stand-in server with the login routes and the game started; the SDK's state forgotten after. */
abstract class MpayLoginFixture {
    protected StubServer server;
    protected Game game;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        MpayRoutes.install(server);
        MpayLoginRoutes.install(server);
        game = Game.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Done after stopping the server, so SDK state does not carry over into the next test.
        Game.forgetSdkState();
    }
}
