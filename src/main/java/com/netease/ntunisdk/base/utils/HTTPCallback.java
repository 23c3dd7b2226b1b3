/*
 * Callback of an HTTPQueue item, run on the queue's worker thread; HTTPQueue ignores the returned
 * value.
 */
package com.netease.ntunisdk.base.utils;

/** Answer of a queued request: the body ("" when the request failed) and the item's transParam. */
public interface HTTPCallback {
    boolean processResult(String res, String transParam);
}
