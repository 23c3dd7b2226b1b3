/*
 * Converts density-independent sizes to pixels using the current display density.
 */
package com.netease.mpay.aas.origin;

import android.content.Context;

/**
 * Screen metrics for placing the engine's floating views.
 */
public class DisplayUtils {
    public static class Metrics {
        /**
         * Rounds to the nearest pixel by adding 0.5 before the cast: 3 dp at density 1.5 gives 4.5
         * + 0.5 = 5 px.
         */
        public static int dpToPx(Context context, float dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
