/*
 * A NestedScrollView that reports each fling to an optional listener and records, on every scroll
 * change, whether the content is scrolled to its end.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class CustomNestedScrollView extends NestedScrollView {

    private OnFlingListener flingListener;

    /**
     * Starts true, before any scroll event has been seen.
     */
    private boolean scrolledToBottom = true;

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        if (flingListener != null) {
            flingListener.onFling(velocityY);
        }
    }

    public boolean hasScroll2Bottom() {
        return scrolledToBottom;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        int scalableH = this.getChildAt(0).getMeasuredHeight();
        int visibleH = this.getHeight();
        // The bottom is reached when the first child's height fits within the scroll offset plus
        // the view height: with child 1000, view 400 and t 600 this is true, and with t 599 it is
        // false.
        scrolledToBottom = (scalableH <= t + visibleH);
    }

    public void setOnFlingListener(OnFlingListener l) {
        flingListener = l;
    }

    public interface OnFlingListener {
        void onFling(int velocityY);
    }

}
