/*
 * A repeating runnable on the main looper lowers the seconds left by one step and redraws the
 * text, until none remain or the activity finishes. start restarts the count from the total, and
 * cancel stops it.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Counts down in seconds on a text view ("59s", "58s" ...) and reports the end.
 */
public class CountdownTimer {
    public interface OnFinishListener {
        void onFinish();
    }

    private final Activity activity;
    private final TextView textView;
    private final int totalSeconds;
    private final int stepSeconds;
    private final OnFinishListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int left;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A cancelled timer or a closing activity ends the chain without calling the listener,
            // so onFinish is called only when the count runs out.
            if (!running || activity.isFinishing()) {
                return;
            }
            left -= stepSeconds;
            // The end is reported instead of drawing 0 or less. A total of 5 with step 2 shows 5s,
            // 3s and 1s, then finishes two seconds later.
            if (left <= 0) {
                running = false;
                listener.onFinish();
                return;
            }
            show();
            handler.postDelayed(this, stepSeconds * 1000L);
        }
    };

    public CountdownTimer(Activity activity, TextView textView, int totalSeconds, int stepSeconds, OnFinishListener listener) {
        this.activity = activity;
        this.textView = textView;
        this.totalSeconds = totalSeconds;
        this.stepSeconds = stepSeconds;
        this.listener = listener;
    }

    public void start() {
        // Any pending tick is removed first, so a restart never runs two chains at once.
        handler.removeCallbacks(tick);
        left = totalSeconds;
        running = true;
        show();
        handler.postDelayed(tick, stepSeconds * 1000L);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private void show() {
        textView.setText(left + "s");
    }
}
