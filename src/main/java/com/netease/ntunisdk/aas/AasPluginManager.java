/*
 * Reaches the plugin host for the anti-addiction module. loadSkin and playSound go through the
 * plugin manager proxy registered under the one name "AAS", while getString goes to the static
 * text proxy. The engine uses one shared instance.
 */
package com.netease.ntunisdk.aas;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;
import com.netease.ntunisdk.ngplugin.proxy.PluginTextProxy;

/** The module's skin, text and sound plugin set ("AAS"), through the plugin host. */
public final class AasPluginManager {
    private static final String NAME = "AAS";
    private static final AasPluginManager INSTANCE = new AasPluginManager();
    /**
     * A handler for the same "AAS" name, built when the class loads and reachable without
     * getInstance.
     */
    private static PluginHandler pluginHandler = new PluginHandler(NAME);

    private AasPluginManager() {
    }

    public static AasPluginManager getInstance() {
        return INSTANCE;
    }

    public static PluginHandler getPluginHandler() {
        return pluginHandler;
    }

    /** Loads the skin at the given path for the activity's screens. */
    void loadSkin(Activity activity, String skinPath) {
        PluginManagerProxy.getInstance(NAME).initPlugin(activity, activity.getResources(), skinPath, NAME, null, null);
    }

    public String getString(Context context, int id, Object... args) {
        return PluginTextProxy.getString(context, id, args);
    }

    public void playSound(int soundId) {
        PluginManagerProxy.getInstance(NAME).playSound(soundId);
    }
}
