/*
 * FrameLayout that wraps one view to look like a dialog sheet: full width, height of its content,
 * pinned to the bottom or centred.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.epay.sdk.base.R;

/**
 * Frames a fragment's content as a dialog would: the content sits at the bottom of the screen on
 * a white sheet (centred on a card when asked), over the dimmed host.
 */
public class MockDialogFragmentLayout extends FrameLayout {

    public MockDialogFragmentLayout(Context context, View content) {
        this(context, content, false);
    }

    public MockDialogFragmentLayout(Context context, View content, boolean center) {
        super(context);
        // The fixed id lets the wrapper be found as fl_content.
        setId(R.id.fl_content);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                center ? Gravity.CENTER : Gravity.BOTTOM);
        // Only content without a background gets the dialog drawable, so a view's own background
        // is kept.
        if (content.getBackground() == null) {
            content.setBackgroundResource(R.drawable.epaysdk_bg_dialog_center);
        }
        addView(content, lp);
    }
}
