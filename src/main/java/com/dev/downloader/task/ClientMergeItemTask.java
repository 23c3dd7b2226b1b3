/*
 * Takes over a merged-range parent so one GET serves the parent and its children. The constructor
 * copies the parent's file, group, callback, report, via and merge fields, so the children seen
 * here are the parent's own list. On finish each child gets the parent's HTTP code, is checked on
 * its own and then finished or failed; on error every child takes the parent's failure state;
 * cancel passes to every child.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.io.IoFactory;

/**
 * Stands in for the parent of a merged range request: one GET covers the parent's range and its
 * children's; the body is cut into each file (ClientMergeResponseIo). The children stay in the job's
 * list and are finished or failed with the parent.
 */
public class ClientMergeItemTask extends ItemTask {

    public ClientMergeItemTask(ItemTask parent) {
        // Group reference is dereferenced once here.
        super(parent.downFile, parent.groupRef.get());
        setCallback(parent.callback);
        groupReport = parent.groupReport;
        via = parent.via;
        multiRangeState = parent.multiRangeState;
        multiRange = parent.multiRange;
        multiChildTasks = parent.multiChildTasks;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Children are left alone when state equals 12 or there are no children.
        if (12 == state || null == multiChildTasks) {
            return;
        }
        for (ItemTask child : multiChildTasks) {
            child.httpCode = httpCode;
            // Each child's file is checked separately, so one child can fail while its siblings
            // finish.
            child.finishState = IoFactory.newDownFileIo(child).process();
            if (ErrorState.Success == child.finishState) {
                child.onFinish();
            } else {
                child.onError();
            }
        }
    }

    @Override
    public void onError() {
        super.onError();
        if (null == multiChildTasks) {
            return;
        }
        for (ItemTask child : multiChildTasks) {
            child.httpCode = httpCode;
            // Children fail with the parent's state and HTTP code.
            child.finishState = finishState;
            child.onError();
        }
    }

    @Override
    public void cancel() {
        // The children share the parent's GET, so they are cancelled with it.
        super.cancel();
        if (null != multiChildTasks) {
            for (ItemTask child : multiChildTasks) {
                child.cancel();
            }
        }
    }
}
