/*
 * Sets an activity window's status bar colour, and does nothing for a null activity or window.
 */
package com.netease.epay.sdk.base.util.inbar;

import android.app.Activity;
import android.view.Window;

/**
 * Colours the status bar of a full-screen SDK page.
 */
public class InnerBarUtils {

    public static void initStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window != null) {
            // The colour shows only while the window draws its system bar backgrounds.
            window.setStatusBarColor(color);
        }
    }
}
