package com.netease.payconfirm;

import android.app.Dialog;

public interface ConfirmDialogInterface {
    Dialog getDialog();

    void dismiss();

    boolean isShowing();

    void show(DialogStatusChangedListener listener, String okText, String cancelText, String fromKey);
}
