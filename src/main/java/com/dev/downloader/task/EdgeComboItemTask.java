/*
 * Cuts the body of one combined request into the temp files of several child tasks, in order and
 * by each child's size. It then checks and finishes or fails each child on its own. The
 * constructor copies the parent's group, callback and report, and keeps the children in
 * multiChildTasks. onFinish, onError and cancel each walk that same array, so every child gets the
 * combined request's result.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.io.IoFactory;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;

import java.io.File;

/**
 * Downloads several small files of one host with one "edgecombo" request whose body is the files
 * one after another. The combined file is then cut into each file's temp file by size; each file
 * is checked and finished (or failed) on its own, and the combined file is deleted.
 */
public class EdgeComboItemTask extends ItemTask {
    private static final String TAG = EdgeComboItemTask.class.getSimpleName();

    public EdgeComboItemTask(ItemTask parent, DownFile mergedDownFile, ItemTask[] items) {
        super(mergedDownFile, parent.groupRef.get());
        setCallback(parent.callback);
        groupReport = parent.groupReport;
        multiChildTasks = items;
    }

    @Override
    public void onFinish() {
        // In state 12 it returns at once: nothing is cut, the combined file is kept and no child
        // is called back.
        if (12 == state) {
            return;
        }
        state = 0;
        checkSuc = true;
        File combined = new File(downFile.tmpfilepath);
        ErrorState cut = ErrorState.Success;
        try {
            // One source is read straight through, so the children must be listed in the same
            // order as the body. For example, with sizes 100 and 50, the first child gets bytes
            // 0–99 and the second gets bytes 100–149. A short or unreadable file throws, and the
            // catch turns that into SizeError for every child.
            BufferedSource source = Okio.buffer(Okio.source(combined));
            try {
                for (ItemTask child : multiChildTasks) {
                    long size = child.downFile.size();
                    child.downFile.onDlStart();
                    BufferedSink sink = Okio.buffer(Okio.sink(new File(child.downFile.tmpfilepath)));
                    try {
                        sink.write(source, size);
                    } finally {
                        sink.close();
                    }
                    child.bytesRead = size;
                    child.bytesTransfer = size;
                }
            } finally {
                source.close();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "cut combined file: " + e);
            cut = ErrorState.SizeError;
        }
        // The combined file is deleted whether or not cutting succeeded.
        combined.delete();
        for (ItemTask child : multiChildTasks) {
            child.httpCode = httpCode;
            child.via = via;
            // Each child's own file io checks its piece only when the whole cut worked; otherwise
            // the child takes the cut's error.
            child.finishState = ErrorState.Success == cut ? IoFactory.newDownFileIo(child).process() : cut;
            if (ErrorState.Success == child.finishState) {
                child.onFinish();
            } else {
                child.onError();
            }
        }
    }

    @Override
    public void onError() {
        if (12 != state) {
            state = 100;
        }
        for (ItemTask child : multiChildTasks) {
            child.httpCode = httpCode;
            // Children take the combined request's httpCode and finishState before their own
            // onError runs.
            child.finishState = finishState;
            child.onError();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        for (ItemTask child : multiChildTasks) {
            child.cancel();
        }
    }
}
