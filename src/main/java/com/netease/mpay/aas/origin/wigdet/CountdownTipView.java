/*
 * Shows a bar pinned to the top of the activity's content view, holding the message with the
 * minutes left and a verify button. A CountDownTimer refreshes the text every second and removes
 * the bar when it runs out. setTimeLeft must come before show, which reads the time once when it
 * starts the timer. Calling show again replaces the old bar and timer.
 */
package com.netease.mpay.aas.origin.wigdet;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.R;

/**
 * The tip that counts down the play time left, laid over the game's screen: the server's
 * message and the minutes left (tap for the details), and a button to verify the realname. It
 * goes away when the time is up.
 */
public class CountdownTipView {
    public interface Callback {
        void onVerifyClick();

        void onDetailClick();
    }

    private final Activity activity;
    /**
     * In seconds, and read only when show starts the timer, so a later change takes effect on the
     * next show.
     */
    private long timeLeft;
    private Callback callback;
    private LinearLayout view;
    private TextView messageView;
    private CountDownTimer timer;
    private String message;

    public CountdownTipView(Activity activity) {
        this.activity = activity;
    }

    public void setTimeLeft(long seconds) {
        this.timeLeft = seconds;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private String text(long seconds) {
        // Minutes round up: 61 s gives (61 + 59) / 60 = 2, 1 s gives 1, and zero or a negative
        // value gives 0.
        long minutes = seconds <= 0 ? 0 : Math.max(1, (seconds + 59) / 60);
        String left = activity.getString(R.string.netease_mpay__anti_addiction_countdown_float_left_time, minutes);
        // A null or empty message shows only the minutes line.
        return message == null || message.length() == 0 ? left : message + "\n" + left;
    }

    public void show(String msg, int x, int yOffset) {
        // Stored before the old bar is removed, so the new timer's ticks use the new message.
        this.message = msg;
        // Removes any earlier bar and cancels its timer, so two bars never stack or count down at
        // once.
        dismiss();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // With no content view nothing is shown, and the earlier bar is already gone.
        if (content == null) {
            return;
        }
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(0xCC000000);
        messageView = new TextView(activity);
        messageView.setTextColor(Color.WHITE);
        messageView.setText(text(timeLeft));
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDetailClick();
                }
            }
        });
        Button verify = new Button(activity);
        verify.setText(R.string.netease_mpay__anti_addiction_verify);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onVerifyClick();
                }
            }
        });
        // Width 0 with weight 1 lets the message take all the width left after the button.
        view.addView(messageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        view.addView(verify, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // x and yOffset are pixel margins from the content's left and top edges.
        params.leftMargin = x;
        params.topMargin = yOffset;
        content.addView(view, params);
        // Ticks every second. A negative time left gives a zero-length timer that finishes at once
        // and removes the bar.
        timer = new CountDownTimer(Math.max(0, timeLeft) * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (messageView != null) {
                    // Milliseconds are truncated to whole seconds: 119500 ms gives 119 s, shown as
                    // 2 minutes.
                    messageView.setText(text(millisUntilFinished / 1000L));
                }
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        }.start();
    }

    /**
     * Clearing the fields makes a late tick skip its update and lets the next show build a fresh
     * bar.
     */
    private void dismiss() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        messageView = null;
    }
}
