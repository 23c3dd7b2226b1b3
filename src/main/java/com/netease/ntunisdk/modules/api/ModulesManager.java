/*
 * Process-wide registry of SDK modules keyed by module name, created once by init, and a router
 * for their answers. extendFunc looks up a module and calls it synchronously. Modules get this
 * manager as their IModulesCall and report later answers through callback. callback passes each
 * answer to every registration for that module whose source matches or that asked for all answers.
 * init must run before extendFunc finds anything.
 */
package com.netease.ntunisdk.modules.api;

import android.content.Context;
import android.os.Bundle;

import com.netease.ntunisdk.modules.base.BaseModules;
import com.netease.ntunisdk.modules.base.call.IModulesCall;
import com.netease.ntunisdk.modules.deviceinfo.DeviceInfoModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the SDK modules by name to the SDKs that call them ("mpay", "orbit...", channels): extendFunc
 * answers synchronously; a module's later answers go to the callbacks registered for it.
 */
public final class ModulesManager implements IModulesCall {
    private static final ModulesManager INSTANCE = new ModulesManager();

    private final Map<String, BaseModules> modules = new HashMap<>();
    /**
     * Maps a module name to its registrations in the order they were added; nothing is ever
     * removed.
     */
    private final Map<String, List<Registration>> callbacks = new HashMap<>();

    private static final class Registration {
        final String source;
        final boolean receiveAll;
        final ModulesCallback callback;

        Registration(String source, boolean receiveAll, ModulesCallback callback) {
            this.source = source;
            this.receiveAll = receiveAll;
            this.callback = callback;
        }
    }

    private ModulesManager() {
    }

    public static ModulesManager getInst() {
        return INSTANCE;
    }

    /** Creates the modules once, with the application context. */
    public synchronized void init(Context context) {
        // Returns when modules already exist, so repeated init calls keep the modules built with
        // the first context.
        if (context == null || !modules.isEmpty()) {
            return;
        }
        // Prefers the application context so modules don't hold an activity.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BaseModules deviceInfo = new DeviceInfoModule(app, this);
        modules.put(deviceInfo.getModuleName(), deviceInfo);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** The module's answer, or "" when no such module is created. */
    public String extendFunc(String source, String moduleName, String json) {
        BaseModules module;
        synchronized (this) {
            // Only the lookup is locked; the module runs outside the lock, so a slow module does
            // not block other threads' lookups, registrations or callbacks.
            module = modules.get(moduleName);
        }
        if (module == null) {
            return "";
        }
        // Passes "sync" as the first argument and returns whatever the module returns.
        return module.extendFunc("sync", source, json);
    }

    /** receiveAll: also told of answers to other sources' calls. */
    public synchronized void addModuleCallback(String source, boolean receiveAll, String moduleName, ModulesCallback callback) {
        List<Registration> list = callbacks.get(moduleName);
        if (list == null) {
            list = new ArrayList<>();
            callbacks.put(moduleName, list);
        }
        // Registering the same callback twice makes it run twice per answer.
        list.add(new Registration(source, receiveAll, callback));
    }

    @Override
    public void callback(String moduleName, String source, String method, String funcCode, String result) {
        List<Registration> list;
        synchronized (this) {
            List<Registration> registered = callbacks.get(moduleName);
            // Copying under the lock lets the callbacks run unlocked and lets them register more
            // callbacks without disturbing this loop.
            list = registered == null ? new ArrayList<Registration>() : new ArrayList<>(registered);
        }
        for (Registration registration : list) {
            // Example: with registrations ("a", false) and ("b", true), an answer for source "a"
            // reaches both, while one for source "c" reaches only "b".
            if (registration.receiveAll || registration.source.equals(source)) {
                registration.callback.extendFuncCallback(method, funcCode, result);
            }
        }
    }
}
