package com.netease.payconfirm;

import android.app.Dialog;

public interface DialogStatusChangedListener {
    void onConfirm(Dialog dialog);

    void onCancel(Dialog dialog);
}
