/*
 * Builds a short toast of the given message and returns it without showing it; the caller calls
 * show().
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast telling the result of a step ("验证成功").
 */
public class ToastResult {

    public static Toast makeToast(Context context, boolean success, int resId) {
        return makeToast(context, success, context.getString(resId));
    }

    public static Toast makeToast(Context context, boolean success, String msg) {
        // The application context keeps the toast from holding on to the calling activity.
        return Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }
}
