/*
 * Asks the package manager for the icon of the hosting application, using the activity's own
 * application info, and turns any runtime failure into a null return.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * The game's icon as the pay pages show it: the application icon of the hosting app.
 */
public class GameIconLoader {
    /**
     * Null when the icon cannot be read.
     */
    public static Drawable getGameIcon(Activity activity) {
        try {
            return activity.getPackageManager().getApplicationIcon(activity.getApplicationInfo());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
