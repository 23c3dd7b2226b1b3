/*
 * A shared callback object that ends the SDK with a failure code and message; each call goes
 * straight to ExitUtil.failCallback.
 */
package com.netease.epay.sdk;

/**
 * SDK-wide handlers.
 */
public class Constants {

    public interface ExitCallback {
        void callback(String code, String msg);
    }

    /** Ends the SDK with a failure (e.g. the device could not be registered). */
    public static final ExitCallback EXIT_CALLBACK = new ExitCallback() {
        @Override
        public void callback(String code, String msg) {
            ExitUtil.failCallback(code, msg);
        }
    };
}
