/*
 * Callback of NetUtil.wget, run on the "UniSDK" queue's worker thread rather than the main thread.
 */
package com.netease.ntunisdk.base.utils;

/** Answer of {@link NetUtil#wget}: the body, or null when the request failed. */
public interface WgetDoneCallback {
    void ProcessResult(String res);
}
