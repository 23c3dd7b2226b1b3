/*
 * Turns the DaShen app's login outcome into the same extras a WeChat auth broadcast carries. It
 * lifts the blocking state, then sends the answer as a local broadcast under ACTION.
 */
package com.netease.mpay.auth;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.Logger2;
import com.netease.mpay.route.DashenLoginState;

/**
 * Hands the DaShen app's "finishlogin" answer (deep link /x/login/dashen) to the waiting DaShen
 * login page (login.activity.DaShenAuthActivity) as the local broadcast it listens for, and ends
 * the DaShen login's blocking state.
 */
public class DashenLoginCallback {
    public static final String ACTION = "com.netease.mpay.auth.DaShenAuthBroadCast";

    private final Context context;

    public DashenLoginCallback(Context context) {
        this.context = context;
    }

    /** A successful login carries error code 0 and a code; a failed one an error code only. */
    public void onLoginFinished(boolean success) {
        Logger2.log("MpayRoute: DaShen login finished : " + success);
        // Cleared before the broadcast, so the blocking state ends whether or not a page receives
        // it.
        DashenLoginState.getInstance().setBlocking(false);
        Intent intent = new Intent(ACTION);
        intent.putExtra(WeixinHandlerActivity.EXTRA_ERR_CODE, success ? 0 : -1);
        if (success) {
            // The fixed text "finishlogin" stands where an auth code goes, so a reader that needs
            // error code 0 and a non-empty code accepts it.
            intent.putExtra(WeixinHandlerActivity.EXTRA_CODE, "finishlogin");
        } else {
            intent.putExtra(WeixinHandlerActivity.EXTRA_ERR_STR, "DaShen login failed");
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
