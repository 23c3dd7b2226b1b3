/*
 * Dialog base built with an explicit theme. getPluginHandler returns a fresh handler with an empty
 * name on each call, and subclasses may override it.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Dialog;
import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;

/** Base of the SDK's dialogs; draws from the plugin set its subclass names (none is loaded). */
public class PluginDialogProxy extends Dialog {

    public PluginDialogProxy(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PluginHandler getPluginHandler() {
        return new PluginHandler("");
    }
}
