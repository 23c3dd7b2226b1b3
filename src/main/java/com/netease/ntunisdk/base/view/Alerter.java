/*
 * Builds an AlertDialog on the given context, shows it and returns it so the caller can dismiss it
 * later. The cancel button's text comes from the app's string resource when one exists.
 */
package com.netease.ntunisdk.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.netease.ntunisdk.base.utils.ResUtils;

/** Plain UniSDK message dialog: title, message, a confirm button and, with a negative listener, cancel. */
public class Alerter {
    private final Context context;

    public Alerter(Context context) {
        this.context = context;
    }

    public AlertDialog showDialog(String title, String message, String positiveText,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        // Not cancelable: the back key and outside touches do nothing, so only the buttons close
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positiveListener);
        // Without a negative listener the dialog has a single button.
        if (negativeListener != null) {
            int cancel = ResUtils.getResId(context, "unisdk_alert_dialog_negative", "string");
            // Falls back to "Cancel" when no string named unisdk_alert_dialog_negative exists.
            builder.setNegativeButton(cancel != 0 ? context.getString(cancel) : "Cancel", negativeListener);
        }
        AlertDialog dialog = builder.create();
        // As with any Android dialog, show must run on the UI thread.
        dialog.show();
        return dialog;
    }
}
