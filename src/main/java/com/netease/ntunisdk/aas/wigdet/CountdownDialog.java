/*
 * Shows a dialog that cannot be cancelled, with a message, an optional rule header with tappable
 * real-name spans, and a remaining-time label in minutes. After show builds the window, a Timer
 * thread lowers remainingSeconds and posts label updates to the UI thread, and getRemainingText
 * stops that timer once time runs out. The confirm button, tapped or fired through performConfirm,
 * dismisses the dialog, stops the timer and tells the callback whether the URS real-name span was
 * clicked. The timer field is shared by the timer thread, the UI thread and the click handler.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.aas.R;
import com.netease.ntunisdk.aas.AasHelper;
import com.netease.ntunisdk.aas.AasPluginManager;

import java.util.Timer;
import java.util.TimerTask;

public final class CountdownDialog {
    final Activity activity;
    private final String message;
    /**
     * Lowered by the timer thread in whole elapsed seconds; it can reach zero or go below.
     */
    long remainingSeconds;
    final ConfirmCallback callback;
    private final boolean showRule;
    private final String ruleText;
    final View.OnClickListener realnameListener;
    final View.OnClickListener ursRealnameListener;
    /**
     * Set when the URS real-name span is tapped while a listener is present, and passed to
     * callback on confirm.
     */
    boolean ursRealnameClicked = false;

    /**
     * Kept so performConfirm can click it; stays null if show returned early.
     */
    Button confirmButton;

    /**
     * Page and event ids reported to Tracker for the page switch and the confirm click.
     */
    String pageName = "aas_login_rule";
    String confirmEventName = "confirm";

    public CountdownDialog(Activity activity, String message, long remainingSeconds, ConfirmCallback callback, boolean showRule, String ruleText,
                           View.OnClickListener realnameListener, View.OnClickListener ursRealnameListener) {
        this.activity = activity;
        this.message = message;
        this.remainingSeconds = remainingSeconds;
        this.callback = callback;
        this.showRule = showRule;
        this.ruleText = ruleText;
        this.realnameListener = realnameListener;
        this.ursRealnameListener = ursRealnameListener;
    }

    public final void show() {
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.NoahGameAAS_Dialog)
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        try {
            // 显示期间暂不获取焦点
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            Tracker.getInstance().logPageSwitch(activity, pageName);
            AasPluginManager.getInstance().playSound(2);

            // 显示后恢复焦点
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // From Android P the window may extend into the short-edge display cutout.
            if (null != window) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                }
                AasHelper.setImmersive(window);
            }
        } catch (WindowManager.BadTokenException e){
            ErrorLogger.error(e);
            return;
        } catch(Throwable e){
            ErrorLogger.error(e);
            return;
        }

        final View root = activity.getLayoutInflater().inflate(R.layout.noah_game__aas_measure_dialog, null, false);
        int dialogWidthPx = activity.getResources().getDimensionPixelOffset(R.dimen.noah_game__aas_measure_dialog_width);
        int dialogHeightPx = activity.getResources().getDimensionPixelOffset(R.dimen.noah_game__aas_measure_dialog_height);
        // Content size comes from dimension resources; the window then gets a transparent
        // background, the same width and a wrapping height.
        dialog.setContentView(root, new ViewGroup.LayoutParams(dialogWidthPx, dialogHeightPx));
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(dialogWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        if (showRule && !TextUtils.isEmpty(ruleText)) {
            final TextView header = root.findViewById(R.id.noah_game__verify_fail_rule_header);
            header.setVisibility(View.VISIBLE);
            NtSdkTagParser.RichTextView richTextView = new NtSdkTagParser.RichTextView(header, new NtSdkTagParser.OnSpanClickListener() {
                @Override
                public void onRealnameClicked() {
                    if (null != realnameListener) {
                        realnameListener.onClick(header);
                    }
                }

                @Override
                public void onUrsRealnameClicked(String span) {
                    if (null != ursRealnameListener) {
                        // Recorded before the listener runs so that the later confirm callback
                        // reports it.
                        ursRealnameClicked = true;
                        ursRealnameListener.onClick(header);
                    }
                }

                @Override
                public void onFFRulesClicked(String span) {
                }
            });

            NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(ruleText),
                    NtSdkColorReplaceFactory.replace2H22(activity), richTextView);
        }

        final TextView content = root.findViewById(R.id.noah_game__aas_alert_message);
        NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(message),
                NtSdkColorReplaceFactory.replace2H22(activity), content);

        final TextView timeView = root.findViewById(R.id.noah_game__aas_left_time);
        timeView.setText(getRemainingText());
        // The first tick is delayed to one second past the next whole-minute boundary, then
        // repeats every 10 s. Example: with 125 s left the delay is 1 + 5 = 6 s; the tick
        // subtracts 6 and leaves 119, which shows as 1 minute.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            private long lastTick = SystemClock.elapsedRealtime();

            @Override
            public void run() {
                // Stops ticking once the activity is gone, without touching its views.
                if (AasHelper.isActivityGone(activity)) {
                    Timer currentTimer = timer;
                    if (null != currentTimer) {
                        currentTimer.cancel();
                    }
                    return;
                }
                // Only whole seconds are subtracted and the fraction is dropped, because lastTick
                // is reset to now; for example, 10.9 s elapsed lowers the count by 10.
                remainingSeconds -= ((SystemClock.elapsedRealtime() - lastTick) / 1000);
                lastTick = SystemClock.elapsedRealtime();
                // View updates must run on the UI thread; getRemainingText may cancel the timer
                // from there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeView.setText(getRemainingText());
                    }
                });
            }
        }, (1 + (remainingSeconds % 60)) * 1000, 10000);

        Button confirm = root.findViewById(R.id.noah_game__aas_confirm);
        confirmButton = confirm;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears the theme's background tint on Lollipop and later.
            confirm.setBackgroundTintList(null);
        }
        confirm.setOnClickListener(new SoundClickListener() {
            @Override
            void handleClick(View view) {
                Tracker.getInstance().logViewClickedEvent(activity, pageName, confirmEventName);
                // Dismisses the dialog and stops the timer so it no longer updates a closed
                // dialog, then reports the flag.
                dialog.dismiss();
                if (null != timer) {
                    timer.cancel();
                    timer = null;
                }
                if (null != callback) {
                    callback.onResult(ursRealnameClicked);
                }
            }
        });
    }

    Timer timer;

    /**
     * Rounds down to whole minutes: 0 or less shows 0 and cancels the timer, 1 to 59 s uses the
     * short text with "1", and 119 s shows 1.
     */
    final String getRemainingText() {
        final long leftMinute;
        if (remainingSeconds <= 0) {
            // 时间耗尽，显示 0 分钟并停止计时
            leftMinute = 0;
            if (null != timer) {
                timer.cancel();
                timer = null;
            }
        } else if (remainingSeconds < 60) {
            // 不足 1 分钟时使用单独文案
            return activity.getString(R.string.noah_game__aas_countdown_float_left_time_short, "1");
        } else {
            leftMinute = remainingSeconds / 60;
        }

        return AasPluginManager.getInstance().getString(activity, R.string.noah_game__aas_countdown_float_left_time, String.valueOf(leftMinute));
    }

    /**
     * 触发肯定按钮点击
     */
    public final void performConfirm() {
        // Acts only after show has wired the button and while the activity is alive; the click is
        // posted to the UI thread so the same listener runs as for a tap.
        if (null != confirmButton && !AasHelper.isActivityGone(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        confirmButton.performClick();
                    } catch (Exception e) {
                        ErrorLogger.error(e);
                    }
                }
            });
        }
    }

    public interface ConfirmCallback {
        /**
         * gotoRealname is the value of ursRealnameClicked at the moment of confirm.
         */
        void onResult(boolean gotoRealname);
    }
}
