/*
 * Concatenates a task's downloaded splits into one file. All split files are first checked for
 * existence and exact size; only then are splits 1..n appended in array order to split 0's file
 * through an Okio appending sink. The extra split files are deleted only after the whole append
 * succeeded. The result is Success, SizeError for a bad split, or WriteFileError for an I/O
 * failure.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.SplitItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.Okio;
import com.netease.ntunisdk.okio.Source;

import java.io.File;

/**
 * Joins the finished splits of a task: the first split was saved as the task's temp file, the
 * others as "-slice-first-last.orbit.tmp" files, which are appended to it in order and deleted.
 */
public class MergeSplitsIo {
    private static final String TAG = MergeSplitsIo.class.getSimpleName();
    private final ItemTask task;

    public MergeSplitsIo(ItemTask task) {
        this.task = task;
    }

    public ErrorState process() {
        SplitItemTask[] splits = task.tasks;
        // A task that was never split has nothing to merge and passes.
        if (null == splits || 0 == splits.length) {
            return ErrorState.Success;
        }
        // Every split is checked before any byte is written, so a size mismatch leaves all files
        // untouched.
        for (SplitItemTask split : splits) {
            DownFile part = split.downFile;
            File file = new File(part.filepath);
            if (!file.isFile() || file.length() != part.size()) {
                LogUtil.e(TAG, "split size error: " + file + " " + file.length() + " vs " + part.size());
                return ErrorState.SizeError;
            }
        }
        // Split 0's file is the target and is not copied.
        File target = new File(splits[0].downFile.filepath);
        try {
            BufferedSink sink = Okio.buffer(Okio.appendingSink(target));
            try {
                // Array order is byte order, so splits must be kept sorted by range.
                for (int i = 1; i < splits.length; ++i) {
                    Source source = Okio.source(new File(splits[i].downFile.filepath));
                    try {
                        sink.writeAll(source);
                    } finally {
                        source.close();
                    }
                }
            } finally {
                // Closing the buffered sink flushes it; a flush failure is caught below as
                // WriteFileError.
                sink.close();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "merge splits: " + e);
            return ErrorState.WriteFileError;
        }
        // Reached only when the append succeeded; on failure the split files stay on disk.
        for (int i = 1; i < splits.length; ++i) {
            new File(splits[i].downFile.filepath).delete();
        }
        LogUtil.i(TAG, "merged " + splits.length + " splits into " + target);
        return ErrorState.Success;
    }
}
