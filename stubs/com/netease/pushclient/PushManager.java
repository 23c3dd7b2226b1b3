/*
 * Stand-in for the push SDK's client (com.netease.pushclient.PushManager). Init is local and succeeds;
 * there is no push service to register with, so no token is ever given (getToken answers "").
 */
package com.netease.pushclient;

import android.app.Application;
import android.content.Context;

public class PushManager {
    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String reason);
    }

    static Context appContext;
    private static boolean inited;

    public static void initWithProductId(Context context, String productId, String clientKey, PushManagerCallback callback) {
        appContext = context.getApplicationContext();
        inited = true;
        if (callback != null) {
            callback.onInitSuccess();
        }
    }

    public static void startService() {
    }

    public static void applicationLifeListen(Application application) {
    }

    public static void enableSound(boolean enable) {
    }

    public static void enableVibrate(boolean enable) {
    }

    public static void enableRepeatProtect(boolean enable) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static String getToken() {
        return "";
    }

    static boolean isInited() {
        return inited;
    }
}
