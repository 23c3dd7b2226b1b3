/*
 * Builds a vertical layout in code holding a message, two buttons labelled by the caller and a
 * close button labelled from the cancel string, then shows it as a dialog that cannot be
 * cancelled. setStatTags must run before the user taps, because each click first reports its tag
 * through track and then calls the Callback. Only the secondary and close paths dismiss, and they
 * dismiss before the callback runs. Calling showDialog again replaces the content view.
 */
package com.netease.mpay.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.MCountTracker;

/**
 * A message with a primary and a secondary action and a close button. The primary action keeps
 * the dialog open (its owner dismisses it when done); the secondary and close buttons dismiss it.
 * Each button is reported to the tracker under the page tag given by setStatTags.
 */
public class ActionDialog extends Dialog {
    public interface Callback {
        void onPrimary();

        void onSecondary();

        void onClose();
    }

    /**
     * Used to create the child views and for the tracker call.
     */
    private final Activity activity;
    /**
     * All four tags stay null until setStatTags is called, and with a null page tag nothing is
     * tracked.
     */
    private String pageTag;
    private String primaryTag;
    private String secondaryTag;
    private String closeTag;

    public ActionDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Returns this so it can be chained between the constructor and showDialog.
     */
    public ActionDialog setStatTags(String pageTag, String primaryTag, String secondaryTag, String closeTag) {
        this.pageTag = pageTag;
        this.primaryTag = primaryTag;
        this.secondaryTag = secondaryTag;
        this.closeTag = closeTag;
        return this;
    }

    private void track(String action) {
        // Tracking is skipped when the tags were never set or when one action tag is null, so
        // passing null for a button leaves that button untracked.
        if (pageTag != null && action != null) {
            MCountTracker.getInstance().trackButtonClick(activity, pageTag, action);
        }
    }

    public void showDialog(String message, String primary, String secondary, final Callback callback) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText(message);
        content.addView(text);
        Button primaryButton = new Button(activity);
        primaryButton.setText(primary);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracked before the callback runs. The dialog stays showing, so the callback has
                // to dismiss it when its work is done.
                track(primaryTag);
                callback.onPrimary();
            }
        });
        content.addView(primaryButton);
        Button secondaryButton = new Button(activity);
        secondaryButton.setText(secondary);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track(secondaryTag);
                // Dismissed before the callback, so the dialog is already gone when the callback's
                // work begins.
                dismiss();
                callback.onSecondary();
            }
        });
        content.addView(secondaryButton);
        Button closeButton = new Button(activity);
        closeButton.setText(PluginHelper.getText(activity, R.string.netease_mpay__cancel));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track(closeTag);
                dismiss();
                callback.onClose();
            }
        });
        content.addView(closeButton);
        setContentView(content);
        // Back and touches outside the dialog do nothing, so the three buttons are the only way to
        // close it.
        setCancelable(false);
        show();
    }
}
