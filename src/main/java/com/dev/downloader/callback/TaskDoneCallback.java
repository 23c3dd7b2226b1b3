/*
 * A single no-argument hook signalled after a group task ends.
 */
package com.dev.downloader.callback;

/**
 * Called once when a group task has ended.
 */
public interface TaskDoneCallback {
    void onDone();
}
