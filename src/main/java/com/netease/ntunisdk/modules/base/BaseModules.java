/*
 * Base for modules that are looked up by name. A subclass answers each call synchronously through
 * extendFunc. For answers that come later it calls backFuncCall, which tags them with its own
 * module name and forwards them to the IModulesCall given at construction.
 */
package com.netease.ntunisdk.modules.base;

import android.content.Context;

import com.netease.ntunisdk.modules.base.call.IModulesCall;

/** A module the ModulesManager serves by name: answers synchronous calls, and sends late answers back. */
public abstract class BaseModules {
    protected final Context context;
    protected final IModulesCall modulesCall;

    public BaseModules(Context context, IModulesCall modulesCall) {
        this.context = context;
        this.modulesCall = modulesCall;
    }

    public abstract String getVersion();

    public abstract String getModuleName();

    /** Answers a call: data is a JSON object with "methodId". */
    public abstract String extendFunc(String callType, String source, String data, Object... extDatas);

    /** A message another module sent to this one. */
    public void receiveOthersModulesMsg(String moduleName, String msg) {
    }

    /** Sends an answer to the callbacks registered for this module. */
    protected void backFuncCall(String source, String method, String funcCode, String result) {
        // A module built with a null call sink drops its late answers silently instead of failing.
        if (modulesCall != null) {
            modulesCall.callback(getModuleName(), source, method, funcCode, result);
        }
    }
}
