/*
 * Static forwarders to Context.getString. The varargs form formats the resource with its
 * arguments, so a resource "%1$s left" with "3" gives "3 left".
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.content.Context;

/** Texts of the SDK screens; with no dynamic text plugin they are the app's own strings. */
public final class PluginTextProxy {
    private PluginTextProxy() {
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    public static String getString(Context context, int id, Object... params) {
        return context.getString(id, params);
    }
}
