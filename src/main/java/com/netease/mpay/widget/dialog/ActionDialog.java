package com.netease.mpay.widget.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.SafeDialog;
import com.netease.mpay.widget.ThrottledClickListener;

/**
 * A message with two actions (primary, secondary) and a close by back. Primary leaves the dialog
 * open (its callback decides when it goes); secondary and close dismiss it. The stat tags name the
 * page and each action for event tracking.
 */
public class ActionDialog extends SafeDialog {
    private final Activity activity;
    private String statTag;
    private String primaryTag;
    private String secondaryTag;
    private String closeTag;

    public interface Callback {
        void onPrimary();

        void onSecondary();

        void onClose();
    }

    public ActionDialog(Activity activity) {
        super(activity, PluginHelper.getResourceId(R.style.NeteaseMpay_Login_ProgressDialog));
        this.activity = activity;
    }

    public void setStatTags(String statTag, String primaryTag, String secondaryTag, String closeTag) {
        this.statTag = statTag;
        this.primaryTag = primaryTag;
        this.secondaryTag = secondaryTag;
        this.closeTag = closeTag;
    }

    private void track(String button) {
        if (!TextUtils.isEmpty(statTag)) {
            MCountTracker.getInstance().trackButtonClick(activity, statTag, button);
        }
    }

    public void showDialog(String message, String primary, String secondary, final Callback callback) {
        setContentView(R.layout.netease_mpay__login_alert_dialog);
        ((TextView) findViewById(R.id.netease_mpay__alert_title)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.netease_mpay__alert_message)).setText(message);
        Button primaryButton = (Button) findViewById(R.id.netease_mpay__alert_positive);
        primaryButton.setText(primary);
        primaryButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                track(primaryTag);
                callback.onPrimary();
            }
        });
        Button secondaryButton = (Button) findViewById(R.id.netease_mpay__alert_negative);
        secondaryButton.setText(secondary);
        secondaryButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                track(secondaryTag);
                dismiss();
                callback.onSecondary();
            }
        });
        setCancelable(true);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                track(closeTag);
                callback.onClose();
            }
        });
        if (!TextUtils.isEmpty(statTag)) {
            MCountTracker.getInstance().trackPageSwitch(activity, statTag);
        }
        show();
    }
}
