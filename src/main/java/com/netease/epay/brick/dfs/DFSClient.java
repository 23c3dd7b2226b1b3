/*
 * Holds the Application of the last registration with a non-null app.
 */
package com.netease.epay.brick.dfs;

import android.app.Application;

/**
 * Device fingerprint service client: registered once per privacy grant, from then on the
 * fingerprint is collected for this application.
 */
public class DFSClient {
    private static Application application;

    public static synchronized void register(Application app, Object config) {
        // A null app leaves any earlier registration in place, and nothing ever clears it, so
        // isRegistered stays true once set.
        if (app != null) {
            application = app;
        }
    }

    public static boolean isRegistered() {
        return application != null;
    }
}
