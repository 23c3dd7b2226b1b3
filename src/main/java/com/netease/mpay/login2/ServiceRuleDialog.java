/*
 * Shows an agree/refuse dialog that cannot be cancelled. Its message is built from three string
 * resources, and the middle one becomes a colored link that calls onLinkClick. The page view and
 * each button choice are reported to MCountTracker under the "phone_privacy" event. Each button
 * dismisses the dialog if it is showing, then calls onAgree or onRefuse. Unlike
 * PrivacyAlertDialog, the message is composed here rather than by the listener.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.widget.LinkTextUtils;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;

public class ServiceRuleDialog {

    public interface  ServiceRuleListener {
        void onLinkClick();
        void onAgree();
        void onRefuse();
    }

    private final Activity activity;
    private final ServiceRuleListener listener;
    private final static String eventName = "phone_privacy";
    private final static String agreeAction = "agree";
    private final static String refuseAction = "refuse";


    public ServiceRuleDialog(Activity activity, ServiceRuleListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = SdkAvailability.createAlertDialog(activity, true);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.netease_mpay__confirm_service_rule_dialog);

        MCountTracker.getInstance().trackPageSwitch(activity, eventName);

        TextView subtitle = dialog.findViewById(R.id.netease_mpay__alert_message);
        // A transparent highlight means tapping the rule link shows no highlight color.
        subtitle.setHighlightColor(Color.TRANSPARENT);
        StringBuilder udesk = new StringBuilder();
        udesk.append(PluginHelper.getText(activity, R.string.netease_mpay__mobile_register_privacy_agreed));
        // start and end are the builder lengths just before and after the service-rule text, so
        // the link covers exactly that text. For example, a 10-character prefix and a 6-character
        // rule text give the range 10 to 16.
        int start = udesk.length();
        udesk.append(PluginHelper.getText(activity, R.string.netease_mpay__service_rule_text));
        int end = udesk.length();
        udesk.append(PluginHelper.getText(activity, R.string.netease_mpay__period));
        LinkTextUtils.setTextWithLinks(subtitle,
            udesk.toString(),
            new LinkTextUtils.LinkRange(start, end, ViewUtils.resolveColor(activity, R.color.netease_mpay__font_h5, true), new ThrottledClickListener() {
                @Override
                public void onViewClick(View v) {
                    listener.onLinkClick();
                }
            }));

        Button positive = dialog.findViewById(R.id.netease_mpay__alert_positive);
        positive.setText(R.string.netease_mpay__agree);
        positive.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                // The dialog is dismissed only if still showing; tracking and onAgree run either
                // way.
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
                // Same pattern as the agree button: dismiss if showing, record "refuse", then call
                // onRefuse.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                MCountTracker.getInstance().trackButtonClick(activity, eventName, refuseAction);
                listener.onRefuse();
            }
        }.withClickAction());
        // Shown only after the message and both buttons are set up.
        dialog.show();
    }
}
