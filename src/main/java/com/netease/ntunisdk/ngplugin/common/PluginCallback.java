/*
 * Single no-argument callback. PluginManagerProxy calls it synchronously, before the registering
 * call returns.
 */
package com.netease.ntunisdk.ngplugin.common;

/** Told when a plugin set has been looked for and is ready (or absent). */
public interface PluginCallback {
    void onFinish();
}
