/*
 * Builds alert dialogs on the given activity, adding the second button only when a label is given.
 * Both show methods make dialogs that neither the back key nor an outside touch can close, so one
 * of the buttons must be pressed.
 */
package com.netease.mpay.aas.origin.wigdet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * The engine's alerts: a message with one button, or with two; the message may carry tagged
 * clickable runs.
 */
public class AasDialog {

    public static AlertDialog.Builder builder(Activity activity, String title, String message,
                                              String positive, DialogInterface.OnClickListener positiveListener,
                                              String negative, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener);
        // A null label gives a one-button dialog, and negativeListener is then unused.
        if (negative != null) {
            builder.setNegativeButton(negative, negativeListener);
        }
        return builder;
    }

    public static AlertDialog show(Activity activity, String title, String message, String button,
                                   DialogInterface.OnClickListener listener) {
        return builder(activity, title, message, button, listener, null, null).setCancelable(false).show();
    }

    public static AlertDialog show(Activity activity, String title, String message, NtSdkTagParser.OnSpanClickListener spanClickListener,
                                   String positive, DialogInterface.OnClickListener positiveListener,
                                   String negative, DialogInterface.OnClickListener negativeListener) {
        // The tagged message goes into a custom text view, so the builder's plain message is
        // passed as null to keep it from showing twice.
        TextView messageView = new TextView(activity);
        // Padding is 20 dp on the sides, half that on top and none at the bottom, truncated to
        // pixels: at density 2 that is 40 px and 20 px.
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding / 2, padding, 0);
        NtSdkTagParser.applySpans(NtSdkTagParser.parse(message), SpanUtils.getSpanStyle(activity),
                new NtSdkTagParser.SpanClickTarget(messageView, spanClickListener));
        return builder(activity, title, null, positive, positiveListener, negative, negativeListener)
                .setView(messageView)
                .setCancelable(false)
                .show();
    }
}
