/*
 * Turns a credentials broadcast into an auth code or an AuthError. bindActivity and bindIntentData
 * hold the waiting page and its data in static fields until release clears them.
 */
package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.intent.IntentData;

/**
 * Reads the credentials (the auth code) out of the broadcast a handler activity sends for a
 * get-credentials page (CredentialsActivityBase), which is bound here while it waits.
 */
public class AuthBroadcast {
    private static Activity activity;
    private static IntentData intentData;

    public static void bindActivity(Activity bound) {
        activity = bound;
    }

    public static void bindIntentData(IntentData data) {
        intentData = data;
    }

    /**
     * Clears both static references, so the bound activity is no longer held after its page ends.
     */
    public static void release() {
        activity = null;
        intentData = null;
    }

    public static String parseResult(Intent intent) throws AuthError {
        // A broadcast without an error code reads as -1, so it always fails.
        int errCode = intent.getIntExtra(WeixinHandlerActivity.EXTRA_ERR_CODE, -1);
        String code = intent.getStringExtra(WeixinHandlerActivity.EXTRA_CODE);
        if (errCode == 0 && !TextUtils.isEmpty(code)) {
            return code;
        }
        String errStr = intent.getStringExtra(WeixinHandlerActivity.EXTRA_ERR_STR);
        // The message is "errCode <code>", plus ": <errStr>" when one is given, for example
        // "errCode -1: DaShen login failed".
        throw new AuthError("errCode " + errCode + (TextUtils.isEmpty(errStr) ? "" : ": " + errStr));
    }

    public static class AuthError extends Exception {
        private final String reason;

        public AuthError(String reason) {
            super(reason);
            this.reason = reason;
        }

        public String getReason() {
            return reason;
        }
    }
}
