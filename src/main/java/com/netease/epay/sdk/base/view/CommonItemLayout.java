/*
 * Lays out three text views in a horizontal, vertically centred row: a label that takes the spare
 * width, a value in the secondary colour, and a " >" arrow. The label comes from android:text in
 * the layout XML, read by hand from the attribute set. setValue and setNextVisible change the
 * other two views.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;

/**
 * A row of a page: its label (android:text of the layout), its value and a "more" arrow.
 */
public class CommonItemLayout extends LinearLayout {
    private final TextView tvLabel;
    private final TextView tvValue;
    private final TextView tvNext;

    public CommonItemLayout(Context context) {
        this(context, null);
    }

    public CommonItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp of padding on every side, truncated, e.g. 36 px at density 3.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        tvLabel = new TextView(context);
        tvLabel.setTextColor(getResources().getColor(R.color.epaysdk_text_primary));
        if (attrs != null) {
            // A resource reference gives a nonzero id and is loaded by id; otherwise the literal
            // text is used, which is null when the attribute is absent.
            int res = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            if (res != 0) {
                tvLabel.setText(res);
            } else {
                tvLabel.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
            }
        }
        // Width 0 with weight 1 lets the label fill whatever the value and the arrow leave.
        addView(tvLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvValue = new TextView(context);
        tvValue.setTextColor(getResources().getColor(R.color.epaysdk_text_secondary));
        addView(tvValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tvNext = new TextView(context);
        tvNext.setText(" >");
        tvNext.setTextColor(getResources().getColor(R.color.epaysdk_text_secondary));
        addView(tvNext, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setValue(CharSequence value) {
        tvValue.setText(value);
    }

    public void setNextVisible(boolean visible) {
        tvNext.setVisibility(visible ? VISIBLE : GONE);
    }
}
