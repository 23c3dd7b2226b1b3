/*
 * Base click listener that drops clicks arriving within 500 ms of the last accepted click. Because
 * the timestamp is static, the window is shared by every instance. An accepted click plays the
 * sound for reportId when it is positive, then calls onViewClick. withClickAction routes accepted
 * clicks through a ViewUtils.SafeClickListener first.
 */
package com.netease.mpay.widget;

import android.os.SystemClock;
import android.view.View;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;

public abstract class ThrottledClickListener implements View.OnClickListener {

    /**
     * Only accepted clicks move the timestamp. With an accepted click at 1000 ms, a click at 1400
     * is dropped and one at 1600 is accepted, since 600 > 500.
     */
    private static boolean isRapidClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime <= 500) {
            return true;
        } else {
            lastClickTime = now;
            return false;
        }
    }

    private static long lastClickTime = 0L;

    private boolean hasClickAction = false;
    private ViewUtils.SafeClickListener clickAction = null;

    private int reportId = 1;

    /**
     * onClick回调
     */
    protected abstract void onViewClick(View v);

    private void dispatchClick(View v) {
        if (reportId > 0) {
            PluginHelper.playSound2(reportId);
        }

        onViewClick(v);
    }

    public ThrottledClickListener() {
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    public ThrottledClickListener withClickAction() {
        hasClickAction = true;
        clickAction = new ViewUtils.SafeClickListener() {

            @Override
            protected void onSafeClick(View v) {
                dispatchClick(v);
            }
        };
        return this;
    }

    @Override
    public void onClick(View v) {
        if (ThrottledClickListener.isRapidClick()) {
            Logger2.debug("CustomClickListener onClick() ignore!");
            return;
        }

        // The 500 ms throttle runs before the SafeClickListener, so a wrapped click must pass both
        // checks.
        if (hasClickAction && clickAction != null) {
            clickAction.onClick(v);
        } else {
            dispatchClick(v);
        }
    }
}
