package com.netease.xyfz;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.lang.reflect.Method;

import stubserver.StubServer;

/**
 * The start: launches the app's launcher activity under Robolectric (StartRun), with the stand-in
 * server running and each part's routes installed, prints what the screen shows, writes
 * target/start.png, then passes each argument "name:jsonArray" to the game page's JS bridge and
 * prints what comes back.
 */
public class Start {
    static final String ARGS_PROPERTY = "xyfz.start.args";
    private static final String[] ROUTES = {
            "stubserver.AppRoutes", "stubserver.NtunisdkRoutes", "stubserver.SdkLibsRoutes",
            "stubserver.OrbitRoutes", "stubserver.MpayRoutes", "stubserver.EpayRoutes",
    };

    public static void main(String[] args) {
        System.setProperty(ARGS_PROPERTY, String.join("\n", args));
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure f : result.getFailures()) {
            System.out.println("start failed: " + f.getMessage());
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the stand-in server and installs the routes classes that are in the build. */
    static StubServer serve() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("stand-in server: " + server.url());
        for (String name : ROUTES) {
            Class<?> routes;
            try {
                routes = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Method install = routes.getMethod("install", StubServer.class);
            install.invoke(null, server);
            System.out.println("routes: " + name);
        }
        return server;
    }
}
