/*
 * Single callback through which modules return late answers, each tagged with the name of the
 * module that sent it.
 */
package com.netease.ntunisdk.modules.base.call;

/** How a module hands asynchronous answers back to the manager. */
public interface IModulesCall {
    void callback(String moduleName, String source, String method, String funcCode, String result);
}
