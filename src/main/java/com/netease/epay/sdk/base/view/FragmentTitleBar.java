/*
 * Builds the bar in code as a frame whose children each anchor by gravity: back at the start, a
 * full-width title with centred text, and close plus a hidden text action at the end. The text
 * helper adds all four in order, so later children draw above earlier ones where they overlap.
 * Listeners and visibility are set on each view afterwards, and the text action is reached only
 * through the RightText wrapper.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;

/**
 * The title bar of a dialog page: back at the left, the title, close (or a text action) at the
 * right.
 */
public class FragmentTitleBar extends FrameLayout {
    private final TextView tvBack;
    private final TextView tvTitle;
    private final TextView tvClose;
    private final RightText rightText;

    /** The text action at the right of the bar (hidden until show()). */
    public static class RightText {
        private final TextView view;

        /**
         * The package-private constructor means only code in this package can create a wrapper.
         */
        RightText(TextView view) {
            this.view = view;
        }

        /**
         * Each setter returns the same wrapper so calls chain, e.g.
         * getRightText().setText(t).setOnClickListener(l).show().
         */
        public RightText show() {
            view.setVisibility(VISIBLE);
            return this;
        }

        public RightText hide() {
            view.setVisibility(GONE);
            return this;
        }

        public RightText setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public RightText setTextColor(int color) {
            view.setTextColor(color);
            return this;
        }

        public RightText setTextSize(int unit, float size) {
            view.setTextSize(unit, size);
            return this;
        }

        public RightText setOnClickListener(OnClickListener listener) {
            view.setOnClickListener(listener);
            return this;
        }
    }

    public FragmentTitleBar(Context context) {
        this(context, null);
    }

    public FragmentTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bar height of 48 dp and side padding of 12 dp, each truncated, e.g. 144 px and 36 px at
        // density 3.
        int h = (int) (48 * getResources().getDisplayMetrics().density);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tvBack = text(context, getResources().getString(R.string.epaysdk_back), Gravity.START | Gravity.CENTER_VERTICAL, pad, h);
        tvTitle = text(context, null, Gravity.CENTER, pad, h);
        tvTitle.setTextColor(getResources().getColor(R.color.epaysdk_text_primary));
        // Without a unit, setTextSize takes sp.
        tvTitle.setTextSize(17);
        if (attrs != null) {
            // A resource reference is loaded by id; a literal android:text is used as it stands,
            // and a missing one leaves the title empty.
            int res = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            if (res != 0) {
                tvTitle.setText(res);
            } else {
                tvTitle.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
            }
        }
        tvClose = text(context, getResources().getString(R.string.epaysdk_close), Gravity.END | Gravity.CENTER_VERTICAL, pad, h);
        TextView tvRight = text(context, null, Gravity.END | Gravity.CENTER_VERTICAL, pad, h);
        tvRight.setVisibility(GONE);
        rightText = new RightText(tvRight);
        // Back starts hidden and needs setBackShow(true); close starts shown.
        tvBack.setVisibility(GONE);
    }

    private TextView text(Context context, String text, int gravity, int pad, int h) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, 0, pad, 0);
        tv.setTextColor(getResources().getColor(R.color.epaysdk_text_link));
        // Only the centred title fills the width, while the others wrap their text and sit at
        // their own edge. Every child gets centred text and the link colour, which the title then
        // overrides.
        addView(tv, new LayoutParams(gravity == Gravity.CENTER ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, h, gravity));
        return tv;
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setBackListener(View.OnClickListener listener) {
        tvBack.setOnClickListener(listener);
    }

    public void setCloseListener(View.OnClickListener listener) {
        tvClose.setOnClickListener(listener);
    }

    public void setBackShow(boolean show) {
        tvBack.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCloseShow(boolean show) {
        tvClose.setVisibility(show ? VISIBLE : GONE);
    }

    /** Whether the bar shows a title (the web page's) at all. */
    public void setSubtitleShow(boolean show) {
        // INVISIBLE keeps the title's layout and only stops drawing it.
        tvTitle.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public RightText getRightText() {
        return rightText;
    }
}
