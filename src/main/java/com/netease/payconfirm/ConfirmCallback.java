package com.netease.payconfirm;

import android.app.Activity;

/** What EventManager needs from the host: toasts, the top activity, dialogs and game notice. */
public interface ConfirmCallback {
    void showToast(Activity activity, String message);

    void notifyGameEventReached();

    Activity getTopActivity();

    ConfirmDialogInterface obtainConfirmDialog(Activity activity);
}
