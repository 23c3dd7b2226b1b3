/*
 * Bottom sheet built on a plain title-less Dialog. show() detaches the given view from any old
 * parent, makes it the dialog content, then pins the window to the bottom at full width.
 */
package com.netease.epay.sdk.base.view.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sheet that slides a content view up from the bottom of the screen.
 */
public class CustomActionSheet {
    private final Dialog dialog;

    public CustomActionSheet(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
    }

    public void show(View content) {
        // A view that still has a parent cannot become dialog content, so it is detached first;
        // this also lets the same view be shown again.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // getWindow may be null, in which case the dialog shows with default placement.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShow() {
        return dialog.isShowing();
    }
}
