/*
 * Shows a non-cancelable dialog with a tagged message, an optional tappable header and a
 * remaining-time line that a Timer refreshes in whole minutes. show builds the dialog through
 * create, displays it and plays a sound, and create wires up the timer and the confirm button. The
 * leftSeconds and timer fields are shared by two threads: the Timer thread lowers leftSeconds, and
 * the UI thread formats it and may cancel the timer. Closing through the confirm button stops the
 * timer and tells CloseListener whether the header's realname link was tapped.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.mpay.aas.origin.wigdet.SpanUtils;
import com.netease.mpay.widget.SafeDialog;
import com.netease.mpay.widget.ThrottledClickListener;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.widget.sound.SoundBox;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownDialog {
    private Activity activity;
    private long leftSeconds;
    private String message;
    private CloseListener closeListener; // 倒计时弹窗关闭回调
    private Timer timer; // 倒计时定时器
    private boolean showHeader;
    private String headerText;
    private View.OnClickListener headerClickListener;
    /**
     * Set once the header's realname link is tapped, and passed to CloseListener when the confirm
     * button closes the dialog.
     */
    private boolean realnameClicked = false;

    public CountdownDialog(Activity activity,
                           String message,
                           long leftSeconds,
                           CloseListener closeListener,
                           boolean showHeader,
                           String headerText,
                           View.OnClickListener headerClickListener) {
        this.activity = activity;
        this.message = message;
        this.leftSeconds = leftSeconds;
        this.closeListener = closeListener;
        this.showHeader = showHeader;
        this.headerText = headerText;
        this.headerClickListener = headerClickListener;
    }

    /**
     * Rounds down to whole minutes, so 150 s gives 2. From 1 to 59 s it shows the short text with
     * 1, so the line never reads 0 while time remains. At 0 or below it shows 0 minutes and
     * cancels the timer, so no later ticks are scheduled.
     */
    private String buildLeftTimeText() {
        long leftMinutes = leftSeconds / 60;
        if (leftSeconds <= 0) {
            leftMinutes = 0;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else if (leftSeconds < 60) {
            return PluginHelper.getFormattedText(activity, R.string.netease_mpay__anti_addiction_countdown_float_left_time_short, 1L);
        }

        return PluginHelper.getFormattedText(activity, R.string.netease_mpay__anti_addiction_countdown_float_left_time, leftMinutes);
    }

    public static void show(Activity activity,
                            String message,
                            long leftSeconds,
                            CloseListener closeListener,
                            boolean showHeader,
                            String headerText,
                            View.OnClickListener headerClickListener) {
        CountdownDialog dialogBuilder = new CountdownDialog(activity, message, leftSeconds, closeListener, showHeader, headerText,
                headerClickListener);
        // create returns null when the activity is already destroyed, so nothing is shown and no
        // sound is played then.
        Dialog dialog = dialogBuilder.create();
        if (dialog != null) {
            dialog.show();
            SoundBox.getInstance().playSound(2);
        }
    }

    public Dialog create() {
        if (ViewUtils.isActivityDestroyed(activity)) {
            return null;
        }

        final Dialog dialog = new SafeDialog(activity, R.style.NeteaseMpay_AntiAddiction_Window_Large);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.CENTER);

        dialog.setContentView(R.layout.netease_mpay__aas_origin_unadult_aas_tip_dialog);
        // Back presses and outside taps cannot close it, so the confirm button is the path here
        // that dismisses it, cancels the timer and calls closeListener.
        dialog.setCancelable(false);

        if (showHeader) {
            final TextView headerTv = (TextView) dialog.findViewById(R.id.netease_mpay__invalid_realname_rule_header);
            headerTv.setVisibility(View.VISIBLE);
            String resultHeaderText = headerText;
            // A null or empty header text falls back to the default header string.
            if (TextUtils.isEmpty(resultHeaderText)) {
                resultHeaderText = PluginHelper.getText(activity, R.string.netease_mpay__anti_addiction_realname_info_verify_fail_header);
            }

            final NtSdkTagParser.SpanClickTarget headerSpanCallback = new NtSdkTagParser.SpanClickTarget(headerTv, new NtSdkTagParser.OnSpanClickListener() {
                @Override
                public void onFFRulesClicked(String content) {
                }

                @Override
                public void onUrsRealnameClicked(String content) {
                    // The flag is set only when a listener exists, so without a listener a tap is
                    // not reported as a realname click.
                    if (headerClickListener != null) {
                        realnameClicked = true;
                        headerClickListener.onClick(headerTv);
                    }
                }

                @Override
                public void onRealnameClicked() {
                }
            });
            NtSdkTagParser.applySpans(NtSdkTagParser.parse(resultHeaderText), SpanUtils.getSpanStyle(activity), headerSpanCallback);
        }

        TextView tv = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message);
        NtSdkTagParser.applyText(NtSdkTagParser.parse(message), SpanUtils.getSpanStyle(activity), tv);

        final TextView tvLeftTime = (TextView) dialog.findViewById(R.id.netease_mpay__left_time);
        tvLeftTime.setText(buildLeftTimeText());

        // The first run waits leftSeconds % 60 + 1 seconds and then repeats every 10 s. For
        // example, 150 s waits 31 s, which leaves 119 s, so the shown value steps from 2 to 1 just
        // after the minute boundary.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            private long lastTime = SystemClock.elapsedRealtime();

            @Override
            public void run() {
                if (ViewUtils.isActivityDestroyed(activity)) {
                    // Reads the field once, so the null check and cancel use the same Timer even
                    // if the UI thread clears the field in between.
                    Timer currentTimer = timer;
                    if (currentTimer != null) {
                        currentTimer.cancel();
                    }
                    return;
                }

                // Subtracts the real whole seconds elapsed since the last tick, not the nominal
                // period, so a late tick still counts the time that passed.
                leftSeconds -= (SystemClock.elapsedRealtime() - lastTime) / 1000;
                lastTime = SystemClock.elapsedRealtime();

                // Timer tasks run off the main thread, so the view must be updated through the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvLeftTime.setText(buildLeftTimeText());
                    }
                });
            }
        }, (leftSeconds % 60 + 1) * 1000, 10000);
        Button confirmBtn = (Button) dialog.findViewById(R.id.netease_mpay__i_know);
        confirmBtn.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onViewClick(View v) {
                // Stopping the timer here keeps it from ticking against a dismissed dialog.
                dialog.dismiss();
                // 取消掉倒计时计时器
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (closeListener != null) {
                    closeListener.onClosed(realnameClicked);
                }
            }
        });

        return dialog;
    }

    //倒计时弹窗关闭的回调监听
    interface CloseListener {
        /**
         * Called after the confirm button dismisses the dialog; the argument says whether the
         * header's realname link was tapped.
         */
        void onClosed(boolean realnameClicked);
    }
}
