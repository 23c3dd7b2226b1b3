/*
 * Keeps no state of its own: every behaviour comes from ClientMergeItemTask, built from the parent
 * task.
 */
package com.dev.downloader.task;

/**
 * Parent of a multi-range request ("bytes=a-b, c-d"): the multipart body is cut into the parent and
 * its children (MultiRangeResponseIo); children finish or fail with the parent.
 */
public class MultiRangeItemTask extends ClientMergeItemTask {
    public MultiRangeItemTask(ItemTask parent) {
        super(parent);
    }
}
