/*
 * Returns resource text by id through PluginHelper.getText rather than through context.getString.
 */
package com.netease.mpay;

import android.content.Context;

/**
 * Texts of the SDK's resources, through the skin plugin like every SDK text.
 */
public class ResourceHelper {
    public static String getString(Context context, int resId) {
        return PluginHelper.getText(context, resId);
    }
}
