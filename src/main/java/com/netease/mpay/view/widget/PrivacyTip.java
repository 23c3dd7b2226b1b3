/*
 * Shows a non-focusable popup of white text on a translucent dark background, placed just above
 * the anchor view. The popup is kept in a field so that show never stacks a second one and dismiss
 * can close it.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;

/**
 * The bubble above the consent line that asks the user to agree first.
 */
public class PrivacyTip {
    private final Activity activity;
    private final View anchor;
    private PopupWindow popup;

    public PrivacyTip(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public void show() {
        // Skips the tip when one is already showing, when the anchor has no window token (the
        // popup needs it to attach), or when the activity is finishing.
        if (popup != null && popup.isShowing() || anchor.getWindowToken() == null || activity.isFinishing()) {
            return;
        }
        TextView text = new TextView(activity);
        text.setText(PluginHelper.getText(activity, R.string.netease_mpay__agree_rule_to_login));
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xCC333333);
        // The padding is 6 dp converted to pixels: 18 px on a screen with density 3.
        int padding = (int) (6 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The text is measured before showing, so its height is known for the placement below.
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // showAsDropDown puts the popup under the anchor. Moving it up by the anchor's height plus
        // the text's height puts its bottom edge on the anchor's top: an anchor of 40 px and text
        // of 50 px give a y offset of -90.
        popup.showAsDropDown(anchor, 0, -anchor.getHeight() - text.getMeasuredHeight());
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // Cleared even when nothing was showing, so the next show always builds a new popup.
        popup = null;
    }
}
