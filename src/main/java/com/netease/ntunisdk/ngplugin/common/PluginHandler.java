/*
 * Immutable holder of a plugin set name; the proxies create one with either an empty name or the
 * manager's own name.
 */
package com.netease.ntunisdk.ngplugin.common;

/**
 * Names the plugin (skin/dynamic text) set that a host activity or dialog draws from. The host loads no
 * plugin, so a handler only carries its name.
 */
public class PluginHandler {
    private final String name;

    public PluginHandler(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
