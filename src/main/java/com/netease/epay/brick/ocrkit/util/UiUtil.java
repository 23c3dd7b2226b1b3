/*
 * Converts dp to whole pixels by the screen density, rounding half up: 10dp at density 2.75 gives
 * 28.
 */
package com.netease.epay.brick.ocrkit.util;

import android.content.Context;

/**
 * Sizes of the OCR screens' drawing.
 */
public class UiUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
