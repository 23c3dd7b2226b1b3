/*
 * Looks up a resource id by name and type in the app's own package; Alerter and WebViewDialog fall
 * back to fixed text when it returns 0.
 */
package com.netease.ntunisdk.base.utils;

import android.content.Context;

/** Resource ids looked up by name (0 when there is none). */
public final class ResUtils {
    private ResUtils() {
    }

    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
