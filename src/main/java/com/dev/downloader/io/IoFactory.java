/*
 * Central choice of the response-body writer and the post-download checker for an item task, so
 * callers never construct the Io classes directly.
 */
package com.dev.downloader.io;

import com.dev.downloader.callback.ResponseIoCallback;
import com.dev.downloader.task.ClientMergeItemTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.MultiRangeItemTask;

/**
 * Picks how a response body is stored and how a downloaded file is checked.
 */
public class IoFactory {

    /**
     * A multi-range parent reads a multipart body, a client-merge parent one range covering its
     * children; otherwise the body goes to memory in rammode, else to the temp file.
     */
    public static ResponseIoCallback newResponseIo(ItemTask task) {
        // The subclass checks come first, so merged-request parents use their own readers even
        // when the job runs in rammode.
        if (task instanceof MultiRangeItemTask) {
            return new MultiRangeResponseIo(task);
        }
        if (task instanceof ClientMergeItemTask) {
            return new ClientMergeResponseIo(task);
        }
        if (task.downFile.base.rammode) {
            return new RamResponseIo(task);
        }
        return new RandomResponseIo(task);
    }

    /**
     * Every task type gets the same checker.
     */
    public static DownFileIo newDownFileIo(ItemTask task) {
        return new DownFileIo(task);
    }
}
