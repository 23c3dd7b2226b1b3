/*
 * Shows a custom alert from the unisdk_alert_dialog_view layout. The setters only store title,
 * message, button texts and listeners, and onCreate copies them into the views, so they must be
 * set before the dialog is first shown. The dialog cannot be cancelled; each button calls its
 * listener, if set, and then dismisses.
 */
package com.netease.xyfz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

class UnisdkAlertDialog extends AlertDialog implements View.OnClickListener {

    TextView mtxtMsg;
    TextView mtxtTitle;
    Button mBtnCancel;
    Button mBtnConfirm;

    String title;
    String msg;
    String confirmText;
    String cancelText;
    DialogInterface.OnClickListener positiveListner;
    DialogInterface.OnClickListener negtiveListner;

    UnisdkAlertDialog(Context context) {
        super(context);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.AlertDialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unisdk_alert_dialog_view);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's window interact with the input method.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Back and outside touches do not close it, so a button press is the only way out.
        this.setCancelable(false);
        mBtnCancel = (Button) findViewById(R.id.unisdk__alert_negative);
        mBtnConfirm = (Button) findViewById(R.id.unisdk__alert_positive);
        // Layout views that are missing are skipped rather than failing.
        if (null != mBtnConfirm) {
            mBtnConfirm.setText(confirmText);
            mBtnConfirm.setOnClickListener(this);
        }
        if (null != mBtnCancel) {
            mBtnCancel.setText(cancelText);
            mBtnCancel.setOnClickListener(this);
        }

        mtxtMsg = (TextView) findViewById(R.id.unisdk__alert_message);
        if (null != mtxtMsg) {
            mtxtMsg.setText(msg);
        }
        mtxtTitle = (TextView) findViewById(R.id.unisdk__alert_title);
        if (null != mtxtTitle) {
            mtxtTitle.setText(title);
        }
    }

    public void setPositiveButton(String positiveText, DialogInterface.OnClickListener onClickListener) {
        this.positiveListner = onClickListener;
        this.confirmText = positiveText;
    }

    public void setNegiveButton(String negtiveText, DialogInterface.OnClickListener onClickListener) {
        this.negtiveListner = onClickListener;
        this.cancelText = negtiveText;
    }

    /**
     * Takes a String, so calls with a String reach this overload instead of
     * Dialog.setTitle(CharSequence), and the text goes to the layout's title view.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Both listeners receive 0 as the button index, so a listener shared by both buttons
        // cannot tell them apart from that argument.
        switch (v.getId()) {
            case R.id.unisdk__alert_negative:
                if (negtiveListner != null) {
                    negtiveListner.onClick(this, 0);
                }
                this.dismiss();
                break;
            case R.id.unisdk__alert_positive:
                if (positiveListner != null)
                    positiveListner.onClick(this, 0);
                this.dismiss();
                break;
            default:
                break;
        }
    }

}
