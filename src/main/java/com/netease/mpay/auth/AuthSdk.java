/*
 * Turns a login broadcast into an auth code or an AuthException. init and registerCallback keep
 * the context and callback data in static fields, and the failure text is read through that
 * context.
 */
package com.netease.mpay.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;

/**
 * Reads the auth code out of the broadcast a handler activity sends for a login page
 * (AuthLoginActivity). A cancel gives an empty message, so the page closes without an alert.
 */
public class AuthSdk {
    /** The answer code a user cancel carries (WeChat ERR_USER_CANCEL). */
    private static final int ERR_USER_CANCEL = -2;

    private static Context context;
    private static IntentData callbackData;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void registerCallback(IntentData data) {
        callbackData = data;
    }

    public static void release() {
        context = null;
        callbackData = null;
    }

    public static String extractAuthCode(Intent intent) throws AuthException {
        // A missing error code defaults to the cancel code, so a broadcast without one is treated
        // as a cancel.
        int errCode = intent.getIntExtra(WeixinHandlerActivity.EXTRA_ERR_CODE, ERR_USER_CANCEL);
        String code = intent.getStringExtra(WeixinHandlerActivity.EXTRA_CODE);
        // Success needs code 0 and a non-empty code. An answer with code 0 but no code falls
        // through as a failure.
        if (errCode == 0 && !TextUtils.isEmpty(code)) {
            return code;
        }
        // Without a context from init the failure text cannot be read, so the empty message is
        // used, as for a cancel.
        if (errCode == ERR_USER_CANCEL || context == null) {
            throw new AuthException("");
        }
        throw new AuthException(PluginHelper.getText(context, R.string.netease_mpay__login_failed));
    }

    public static class AuthException extends Exception {
        private final String errorMessage;

        public AuthException(String errorMessage) {
            super(errorMessage);
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
