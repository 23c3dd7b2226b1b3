/*
 * A single no-argument hook signalled after the HEAD probe ends.
 */
package com.dev.downloader.callback;

/**
 * Called once when the HEAD probe of an item task is over, whatever its outcome.
 */
public interface HeadDoneCallback {
    void onDone();
}
