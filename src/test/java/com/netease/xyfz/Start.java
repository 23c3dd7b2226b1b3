/*
 * Runs StartRun under JUnitCore from a plain main, handing it the command-line arguments through a
 * system property joined by newlines, printing each failure's message and trace and exiting with
 * status 0 on success and 1 otherwise. serve starts the StubServer and installs every route set on
 * it, and StartRun calls it before launching the app.
 */
package com.netease.xyfz;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubserver.EpayCardRoutes;
import stubserver.EpayDwRoutes;
import stubserver.EpayRoutes;
import stubserver.EpayWalletRoutes;
import stubserver.MpayAccountRoutes;
import stubserver.MpayLoginRoutes;
import stubserver.MpayPayRoutes;
import stubserver.MpayRoutes;
import stubserver.NtunisdkRoutes;
import stubserver.OrbitRoutes;
import stubserver.SdkLibsRoutes;
import stubserver.StubServer;

/**
 * The start: launches the app's launcher activity under Robolectric (StartRun), with the stand-in
 * server running and each part's routes installed, prints what the screen shows, writes
 * target/start.png, then takes each argument: "name:jsonArray" to the game page's JS bridge, or the
 * user's "tap:TEXT", "type:HINT=VALUE", "back"; after each it follows the screens the app opens and
 * prints what JS got and the top screen shows.
 */
public class Start {
    static final String ARGS_PROPERTY = "xyfz.start.args";
    public static void main(String[] args) {
        // JUnit builds StartRun itself, so the arguments travel in a system property; StartRun
        // splits them on newlines, so an argument that contains a newline becomes two.
        System.setProperty(ARGS_PROPERTY, String.join("\n", args));
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure f : result.getFailures()) {
            System.out.println("start failed: " + f.getMessage());
            System.out.println(f.getTrace());
        }
        // Lets a calling script tell a failed start from a good one by the exit status.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the stand-in server and installs each part's routes (the mpay and epay ones after their base). */
    static StubServer serve() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("stand-in server: " + server.url());
        // Base route sets are installed before the mpay and epay ones that build on them.
        NtunisdkRoutes.install(server);
        SdkLibsRoutes.install(server);
        OrbitRoutes.install(server);
        MpayRoutes.install(server);
        MpayLoginRoutes.install(server);
        MpayPayRoutes.install(server);
        MpayAccountRoutes.install(server);
        EpayRoutes.install(server);
        EpayCardRoutes.install(server);
        EpayWalletRoutes.install(server);
        EpayDwRoutes.install(server);
        return server;
    }
}
