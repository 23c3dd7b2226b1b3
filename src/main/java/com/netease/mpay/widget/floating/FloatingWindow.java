/*
 * Wraps the content's view in a popup that takes no focus and no touches, centred on the
 * activity's decor view. It then schedules the popup's dismissal two seconds later on the main
 * looper.
 */
package com.netease.mpay.widget.floating;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A short-lived window over the activity (a message that goes away by itself, like a toast).
 */
public class FloatingWindow {
    /**
     * How long the popup stays before the scheduled dismiss.
     */
    private static final long SHOW_TIME_MS = 2000;

    private final Activity activity;

    public FloatingWindow(Activity activity) {
        this.activity = activity;
    }

    public void show(FloatingContent content) {
        // Nothing is shown when there is no activity or it is already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final View parent = activity.getWindow().getDecorView();
        final PopupWindow window = new PopupWindow(content.createView(),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Touches pass through to the views beneath, so the message does not block the page.
        window.setTouchable(false);
        window.showAtLocation(parent, Gravity.CENTER, content.getX(), content.getY());
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when the popup is already gone or the activity is finishing by the time
                // the delay ends.
                if (window.isShowing() && !activity.isFinishing()) {
                    window.dismiss();
                }
            }
        }, SHOW_TIME_MS);
    }
}
