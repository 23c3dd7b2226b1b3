/*
 * Base for the pay tests. Before each test it starts the routes through Start.serve and moves the
 * clock on, and after each test it stops the server.
 */
package com.netease.xyfz;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubserver.StubServer;

/** The mpay pay tests' fixture: the stand-in server with every part's routes, and the clock moved on an hour a test. */
abstract class MpayPayFixture {
    /**
     * Static, so the count grows across tests in one JVM: the third test moves the clock 3 more
     * hours.
     */
    private static int runs;
    protected StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Start.serve();
        // the SDK's click and call throttles keep their last time across tests: time goes on from there
        ShadowSystemClock.advanceBy(Duration.ofHours(++runs));
    }

    @After
    public void tearDown() {
        server.stop();
    }
}
