/*
 * Shows an agree/refuse dialog that cannot be cancelled. The listener fills in its message text.
 * The page view and each button press are reported to MCountTracker under the "privacy_alert"
 * event. Each button dismisses the dialog if it is still showing, records its action, then calls
 * onAgree or onRefuse; both handlers are ThrottledClickListener instances. Each call to show()
 * builds a new dialog.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;

public class PrivacyAlertDialog {

    public interface PrivacyAlertListener {
        void onBindMessage(TextView textView);

        void onAgree();

        void onRefuse();
    }

    private final Activity activity;
    private final PrivacyAlertListener listener;

    private static final String eventName = "privacy_alert";
    private static final String agreeAction = "agree";
    private static final String refuseAction = "refuse";


    public PrivacyAlertDialog(Activity activity, PrivacyAlertListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = SdkAvailability.createAlertDialog(activity, true);
        // Not cancelable, so the dialog can be closed only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.netease_mpay__confirm_login_privacy_dialog);

        TextView subtitle = dialog.findViewById(R.id.netease_mpay__alert_message);
        // A transparent highlight means tapped link spans in the message show no highlight color.
        subtitle.setHighlightColor(Color.TRANSPARENT);
        // The listener supplies the text, so any links or spans in the message come from it.
        listener.onBindMessage(subtitle);

        MCountTracker.getInstance().trackPageSwitch(activity, eventName);

        Button positive = dialog.findViewById(R.id.netease_mpay__alert_positive);
        positive.setText(R.string.netease_mpay__agree_and_login);
        positive.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                // The dialog is dismissed only if still showing; tracking and the listener call
                // happen either way.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                MCountTracker.getInstance().trackButtonClick(activity, eventName, agreeAction);
                listener.onAgree();
            }
        }.withClickAction());

        Button negative = dialog.findViewById(R.id.netease_mpay__alert_negative);
        negative.setText(R.string.netease_mpay__refuse);
        negative.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                // Same pattern as the agree button: dismiss if showing, record "refuse", then
                // notify the listener.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                MCountTracker.getInstance().trackButtonClick(activity, eventName, refuseAction);
                listener.onRefuse();
            }
        }.withClickAction());
        // Shown only after both buttons are wired, so every click reaches a handler.
        dialog.show();
    }
}
