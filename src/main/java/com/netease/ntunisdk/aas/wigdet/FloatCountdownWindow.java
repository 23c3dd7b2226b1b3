/*
 * Holds the view, layout parameters and WindowManager of a floating countdown; callers assign its
 * public fields. applyGravity places the window from AASConfig when that config has a valid float
 * gravity, and otherwise at the top-left with a top offset used only in portrait. updateTime posts
 * the remaining time, rounded up to minutes, to timeView on the UI thread, and does nothing unless
 * visible is set.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.R;
import com.netease.ntunisdk.aas.AasHelper;
import com.netease.ntunisdk.aas.AasPluginManager;

/**
 * 倒计时浮窗
 */
public final class FloatCountdownWindow {

    /**
     * View 对应的布局参数
     */
    public WindowManager.LayoutParams layoutParams;
    /**
     * 浮窗对象
     */
    public View floatView;
    /**
     * WindowManager 对象
     */
    public WindowManager windowManager;

    /**
     * 时间展示控件，需要动态更新时间
     */
    public TextView timeView;

    /**
     * 可配置项初始化依赖 Activity
     */
    public final Activity activity;

    public TextView hintView;
    /**
     * Y 坐标默认偏移
     */
    public int topOffset;
    /**
     * 标记浮窗是否展示中
     */
    public boolean visible;

    public CountdownListener listener;

    public FloatCountdownWindow(Activity activity) {
        this.activity = activity;
    }

    /**
     * 处理可配置项
     */
    public final void applyGravity() {
        // Needs layoutParams to exist. It only edits them, so the change takes effect once the
        // params are passed to the WindowManager.
        if (null == activity || null == layoutParams) {
            return;
        }

        AASConfig config = AntiAddiction.getInstance().getConfig();
        if (null == config || !config.isFloatGravityValid()) {
            // 没有配置，默认走初始化值（左上角）+偏移修正
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Keeps the window out of the display cutout so top-left placement stays clear of
                // it.
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            layoutParams.y = 0;
            if (!AasHelper.isLandscape((Context) activity) && topOffset > 0) {
                layoutParams.y = topOffset;
            }

        } else {
            // 配置过走配置的值

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }

            // X 坐标
            switch (config.getFloatXGravity()) {
                case 1:
                    layoutParams.gravity = Gravity.LEFT;
                    layoutParams.x = config.getFloatXOffset();
                    break;

                case 2:
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    layoutParams.x = config.getFloatXOffset();
                    break;

                case 3:
                    layoutParams.gravity = Gravity.RIGHT;
                    // With RIGHT and BOTTOM gravity the offset is measured inward from that edge,
                    // so a positive configured offset is applied as is.
                    layoutParams.x = config.getFloatXOffset();
                    break;
            }

            // Y 坐标
            switch (config.getFloatYGravity()) {
                case 1:
                    layoutParams.gravity |= Gravity.TOP;
                    layoutParams.y = config.getFloatYOffset();
                    break;

                case 2:
                    layoutParams.gravity |= Gravity.CENTER_VERTICAL;
                    layoutParams.y = config.getFloatYOffset();
                    break;

                case 3:
                    layoutParams.gravity |= Gravity.BOTTOM;
                    layoutParams.y = config.getFloatYOffset();
                    break;
            }
        }
    }

    /**
     * 更新时间
     */
    public final void updateTime(final long remainingSeconds) {
        // visible is read on the calling thread; timeView is checked on the UI thread, where it is
        // used.
        if (!visible) {
            return;
        }
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == timeView) {
                    return;
                }

                // 统一转为分
                timeView.setText(formatRemainingText(remainingSeconds));
            }
        });
    }

    /**
     * Returns an empty string without an activity. Adding 59 before dividing rounds up: 0 s gives
     * 0, 1 to 60 s give 1, and 61 s gives 2. CountdownDialog rounds down instead.
     */
    public final String formatRemainingText(long remainingSeconds) {
        if (null == activity) {
            return "";
        }
        // 秒数向上取整为分钟
        String formatTime = String.valueOf((remainingSeconds + 59) / 60);
        return AasPluginManager.getInstance().getString(activity, R.string.noah_game__aas_countdown_float_left_time, formatTime);
    }

    public interface CountdownListener {
        void onFinished();
    }
}
