/*
 * Caches the display metrics in public static fields that other code reads directly. Until init
 * runs, they hold 0, 0 and a density of 1.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen size of the device, read once at init for the capture layout. */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static float density = 1f;

    public static void init(Context context) {
        // A null context leaves the earlier values untouched.
        if (context == null) return;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }
}
