/*
 * Guards the SDK's application-level setup with a static flag, so MpayApp.onCreate runs at most
 * once per process. The method is synchronized, so two threads making the first call at the same
 * time cannot both pass the check.
 */
package com.netease.mpay;

import android.app.Application;

/**
 * Runs the SDK's application-level setup (the MpayApp hooks) once per process, for a host whose
 * Application does not extend or call MpayApp; the service asks for it in the game's settings.
 */
public class AppInitializer {
    private static boolean initialized = false;

    public static synchronized void initialize(Application application, String productId, String deviceId, String config) {
        // A null application returns without setting the flag, so a later call with a real one
        // still runs the setup.
        if (initialized || application == null) {
            return;
        }
        // The flag is set before the setup runs, so every later call returns early even if
        // MpayApp.onCreate throws.
        initialized = true;
        Logger2.log("AppInitializer: " + productId + " " + deviceId + " " + config);
        MpayApp.onCreate(application, application);
    }
}
