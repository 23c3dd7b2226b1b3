/*
 * Listener registered through ModulesManager.addModuleCallback and called on whichever thread the
 * module reports its answer from.
 */
package com.netease.ntunisdk.modules.api;

/** Told of a module's asynchronous answers (method, answer code, result JSON). */
public interface ModulesCallback {
    void extendFuncCallback(String method, String funcCode, String result);
}
