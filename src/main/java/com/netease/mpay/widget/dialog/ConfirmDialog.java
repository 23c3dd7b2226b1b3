/*
 * Fills the title, message and two buttons of a layout resource, hides the title, and shows the
 * dialog with a themed style. Confirm only notifies the listener and leaves dismissal to it.
 * Cancel dismisses first and then notifies. Back, or any other cancel, reaches onClose through the
 * cancel listener. Both buttons use ThrottledClickListener rather than a plain click listener.
 */
package com.netease.mpay.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.SafeDialog;
import com.netease.mpay.widget.ThrottledClickListener;

/**
 * A message with a confirm button and, when a cancel text is given, a cancel button; back closes
 * it. The listener decides when confirm dismisses the dialog; cancel and close dismiss it first.
 */
public class ConfirmDialog extends SafeDialog {

    public interface DialogListener {
        void onConfirm();

        void onCancel();

        void onClose();
    }

    public ConfirmDialog(Activity activity) {
        super(activity, PluginHelper.getResourceId(R.style.NeteaseMpay_Login_ProgressDialog));
    }

    public void showDialog(String message, String confirmText, String cancelText, final DialogListener listener) {
        setContentView(R.layout.netease_mpay__login_alert_dialog);
        ((TextView) findViewById(R.id.netease_mpay__alert_title)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.netease_mpay__alert_message)).setText(message);
        Button confirm = (Button) findViewById(R.id.netease_mpay__alert_positive);
        confirm.setText(confirmText);
        confirm.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                listener.onConfirm();
            }
        });
        Button cancel = (Button) findViewById(R.id.netease_mpay__alert_negative);
        // A null cancel text hides the cancel button and its divider, leaving one button. An empty
        // string still shows a button with no label.
        if (cancelText != null) {
            cancel.setText(cancelText);
            cancel.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    // dismiss does not fire the cancel listener, so this path reports onCancel
                    // only, not onClose as well.
                    dismiss();
                    listener.onCancel();
                }
            });
        } else {
            cancel.setVisibility(View.GONE);
            findViewById(R.id.netease_mpay__alert_btn_divider).setVisibility(View.GONE);
        }
        // Back cancels the dialog, which dismisses it and calls onClose.
        setCancelable(true);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                listener.onClose();
            }
        });
        show();
    }
}
