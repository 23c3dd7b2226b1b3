/*
 * Reads the cutout from the decor view's root insets, so results mean something only once the
 * window is attached. Below API 28, with a null activity, or with no insets, every query returns
 * false or zero arrays. Both the size and the position come from the bounding rectangle with the
 * largest area.
 */
package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.List;

/**
 * Display cutout (notch) of the activity's window, read from the window insets (Android 9+).
 * Without a cutout, or before the window is attached, the sizes are all 0.
 */
public class CutoutUtil {

    private static DisplayCutout getCutout(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public static boolean hasCutout(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    public static boolean hasWaterfall(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        DisplayCutout cutout = getCutout(activity);
        // Waterfall insets exist only from API 30; a cutout that is only a notch still gives
        // Insets.NONE here.
        return cutout != null && !Insets.NONE.equals(cutout.getWaterfallInsets());
    }

    /** {width, height} of the largest cutout rectangle. */
    public static int[] getCutoutWidthHeight(Activity activity) {
        Rect r = largest(getCutout(activity));
        return r == null ? new int[]{0, 0} : new int[]{r.width(), r.height()};
    }

    /** {left, top, right, bottom} of the largest cutout rectangle. */
    public static int[] getCutoutPosition(Activity activity) {
        Rect r = largest(getCutout(activity));
        // Right and bottom follow Rect, so right minus left equals the width that
        // getCutoutWidthHeight returns.
        return r == null ? new int[]{0, 0, 0, 0} : new int[]{r.left, r.top, r.right, r.bottom};
    }

    private static Rect largest(DisplayCutout cutout) {
        if (cutout == null) {
            return null;
        }
        Rect best = null;
        List<Rect> rects = cutout.getBoundingRects();
        for (Rect r : rects) {
            // Strict greater-than keeps the first rectangle on a tie. For example, 100x80 (area
            // 8000) beats 60x120 (area 7200).
            if (best == null || r.width() * r.height() > best.width() * best.height()) {
                best = r;
            }
        }
        return best;
    }
}
