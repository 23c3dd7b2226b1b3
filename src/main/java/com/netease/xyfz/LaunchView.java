/*
 * A non-cancelable full-screen dialog showing centred loading text on a dark background. setStyle
 * adds the fullscreen and immersive flags, so the splash covers the system bars the way the game
 * does.
 */
package com.netease.xyfz;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Full-screen splash shown over the game while its page loads; PluginLaunchView adds it at start
 * and removes it when the game calls switchToEgret. Back does not close it.
 */
public class LaunchView extends Dialog {

    public LaunchView(Activity activity) {
        // The theme already removes the title and status bars; setStyle adds the immersive flags
        // on top.
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout content = new FrameLayout(activity);
        content.setBackgroundColor(Color.rgb(0x1f, 0x2a, 0x44));
        TextView loading = new TextView(activity);
        loading.setText(R.string.launch_loading);
        loading.setTextColor(Color.WHITE);
        loading.setTextSize(18);
        content.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);
        // Not cancelable, so the splash stays up until code dismisses it.
        setCancelable(false);
    }

    /** Full screen, no bars, keeps the game's immersive flags. */
    public void setStyle() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // An explicit MATCH_PARENT makes the window fill the screen, whatever dialog size the
        // theme gives by default.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // IMMERSIVE_STICKY lets the bars come back briefly on a swipe and then hide again. The
        // LAYOUT flags keep the content laid out at full size, so it does not jump when the bars
        // appear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
