/*
 * Adds two views built in code after the parent bar's own children, both aligned to the end and as
 * tall as the bar. The page sets the text action's content, colour, size and click listener, and
 * the help icon's visibility follows whether it has a listener.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;

/**
 * The title bar of a full screen: the fragment title bar plus a "done" text action at the right,
 * hidden until setDoneShow(true), and a help icon at the right, shown once it has a click listener.
 */
public class ActivityTitleBar extends FragmentTitleBar {
    private final TextView tvDone;
    private final ImageView ivRight;

    public ActivityTitleBar(Context context) {
        this(context, null);
    }

    public ActivityTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp of side padding, truncated, e.g. 36 px at density 3 or 18 px at 1.5.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tvDone = new TextView(context);
        tvDone.setGravity(Gravity.CENTER);
        tvDone.setPadding(pad, 0, pad, 0);
        // Starts in the link colour; setDoneTextColor can later replace it from a colour resource.
        tvDone.setTextColor(getResources().getColor(R.color.epaysdk_text_link));
        tvDone.setVisibility(GONE);
        // It is added after the parent's children, so within this frame it draws above them where
        // they overlap at the end.
        addView(tvDone, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        ivRight = new ImageView(context);
        ivRight.setImageResource(android.R.drawable.ic_menu_help);
        ivRight.setPadding(pad, 0, pad, 0);
        ivRight.setVisibility(GONE);
        addView(ivRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void setRightIconClickListener(View.OnClickListener listener) {
        ivRight.setOnClickListener(listener);
        // Passing null both removes the click handler and hides the icon again.
        ivRight.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public TextView getTvDone() {
        return tvDone;
    }

    public void setDoneShow(boolean show) {
        tvDone.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDoneListener(View.OnClickListener listener) {
        tvDone.setOnClickListener(listener);
    }

    public void setDoneText(CharSequence text) {
        tvDone.setText(text);
        // Setting the text also shows the action, so no separate setDoneShow(true) call is needed.
        setDoneShow(true);
    }

    public void setDoneTextColor(Context context, int colorRes) {
        // colorRes is a colour resource id resolved through the given context, not a colour value.
        tvDone.setTextColor(context.getResources().getColor(colorRes));
    }

    public void setDoneTextSize(int unit, float size) {
        tvDone.setTextSize(unit, size);
    }
}
