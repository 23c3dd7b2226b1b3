/*
 * Stand-in for the cloud-play LP message SDK (com.cloudgame.lpmessage.LPMessageSDK), which no public registry serves.
 * It answers as the real SDK does on a device that is not running in a cloud-play container: not running in the
 * cloud, and every send fails.
 */
package com.cloudgame.lpmessage;

import android.content.Context;

public class LPMessageSDK {
    private static LPMessageSDK instance;
    private LPMessageHandler handler;

    private LPMessageSDK() {
    }

    public static synchronized LPMessageSDK getInstance(Context context, String packageName) {
        if (instance == null) {
            instance = new LPMessageSDK();
        }
        return instance;
    }

    public void lpSetMessageHandler(LPMessageHandler handler) {
        this.handler = handler;
    }

    public boolean lpIsRunningCloud() {
        return false;
    }

    public void lpSendMessage(String message, LPSendListener listener) {
        if (listener != null) {
            listener.onResult(false, "not running in cloud");
        }
    }

    public void lpDisconnect() {
        handler = null;
    }
}
