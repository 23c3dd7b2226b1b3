/*
 * Keeps at most one floating text view in the activity's content; it is created on the first show
 * and afterwards only hidden and shown again. update rewrites the minutes text, and
 * refreshPosition re-reads its margins from the config. Clicks go to whatever callback is set when
 * the click happens.
 */
package com.netease.mpay.aas.origin.wigdet;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.aas.origin.AasConfig;
import com.netease.mpay.aas.origin.AntiAddiction;

/**
 * Floating play-time counter over the game's screen (the engine's test mode): the minutes left;
 * a tap opens the realname page. Its place is the countdown position the game set
 * (updateAasCountdownPosition: x, y within the given maximums).
 */
public class TimingFloatView {
    public interface Callback {
        void onClick();
    }

    private final Activity activity;
    private Callback callback;
    private TextView view;

    public TimingFloatView(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private String text(long seconds) {
        // Minutes round up, as in the countdown tip: 90 s gives 2, and 0 s gives 0.
        long minutes = seconds <= 0 ? 0 : Math.max(1, (seconds + 59) / 60);
        return activity.getString(R.string.netease_mpay__anti_addiction_countdown_float_left_time, minutes);
    }

    public void show(long timeLeft) {
        // Built once; later calls reuse the view, so views never stack.
        if (view == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // With no content view nothing is added, and the text is not set.
            if (content == null) {
                return;
            }
            view = new TextView(activity);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xCC000000);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onClick();
                    }
                }
            });
            // Top-left gravity makes the margins from refreshPosition measure from the content's
            // top-left corner.
            content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
            refreshPosition();
        }
        view.setVisibility(View.VISIBLE);
        update(timeLeft);
    }

    public void update(long timeLeft) {
        // Until a show has succeeded there is no view, so update does nothing.
        if (view != null) {
            view.setText(text(timeLeft));
        }
    }

    public void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void refreshPosition() {
        // Skips when there is no view yet or it is not laid out with FrameLayout parameters.
        if (view == null || !(view.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        AasConfig config = AntiAddiction.getInstance().getConfig();
        // The first two config values are used as pixel margins, and the other two as their upper
        // bounds when positive.
        int x = config.getRealNameStatus();
        int y = config.getAntiAddictionStatus();
        int maxX = config.getConnectRetry();
        int maxY = config.getReadTimeout();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Each margin is raised to 0 and, when its bound is positive, capped at that bound: x -5
        // gives 0, x 500 with a bound of 300 gives 300, and a bound of 0 leaves x uncapped.
        params.leftMargin = maxX > 0 ? Math.min(Math.max(0, x), maxX) : Math.max(0, x);
        params.topMargin = maxY > 0 ? Math.min(Math.max(0, y), maxY) : Math.max(0, y);
        view.setLayoutParams(params);
    }
}
