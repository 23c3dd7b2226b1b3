/*
 * Receives the configs one successful sync brought, once it has finished.
 */
package com.netease.epay.sdk.base.qconfig;

public interface ISyncCallBack {
    void success(SdkDmConfigs cfgs);
}
