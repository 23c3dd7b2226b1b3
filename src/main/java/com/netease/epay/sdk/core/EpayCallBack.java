/*
 * Callback interface through which the SDK hands a finished call's EpayEvent back to the host app.
 */
package com.netease.epay.sdk.core;

import com.netease.epay.sdk.base.event.EpayEvent;

/**
 * Result of an SDK call, handed back to the host app.
 */
public interface EpayCallBack {
    void result(EpayEvent event);
}
