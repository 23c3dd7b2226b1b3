/*
 * Decides whether a finished download may be accepted, returning an ErrorState. In rammode it
 * checks the task's byte array; otherwise it checks that the temp file exists, has the expected
 * length and matches the expected hash. Size is checked before hash, so a wrong-length download
 * reports SizeError without being hashed. Constructed only through IoFactory, since the
 * constructor is package-private.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;

import java.io.File;

/**
 * Checks a downloaded file before it is finished: the bytes in memory (rammode) or the temp file
 * must have the expected size and hash. A temp file that fails the hash is deleted so that no retry
 * resumes from bad bytes.
 */
public class DownFileIo {
    private static final String TAG = DownFileIo.class.getSimpleName();
    private final ItemTask task;

    DownFileIo(ItemTask task) {
        this.task = task;
    }

    public ErrorState process() {
        DownFile downFile = task.downFile;
        long size = downFile.size();
        // rammode never writes a temp file, so only the in-memory bytes are checked.
        if (downFile.base.rammode) {
            byte[] bytes = task.bytes;
            if (null == bytes) {
                return ErrorState.WriteFileError;
            }
            // A size of zero or less skips the length check; e.g. size 100 with 99 bytes read
            // gives SizeError.
            if (0 < size && size != bytes.length) {
                LogUtil.e(TAG, "size error: " + bytes.length + " vs " + size + " " + downFile);
                return ErrorState.SizeError;
            }
            if (!downFile.isHashEquals(DigestIo.digest(downFile.base.chf, bytes))) {
                LogUtil.e(TAG, "hash error: " + downFile);
                // The bytes are dropped so they are never handed on.
                task.bytes = null;
                return ErrorState.HashError;
            }
            return ErrorState.Success;
        }

        if (!new File(downFile.tmpfilepath).isFile()) {
            LogUtil.e(TAG, "no temp file: " + downFile);
            return ErrorState.WriteFileError;
        }
        // Compares the temp file length with the expected size.
        if (!downFile.isDlSizeEqual()) {
            LogUtil.e(TAG, "size error: " + downFile.tmpFileLength() + " vs " + size + " " + downFile);
            return ErrorState.SizeError;
        }
        // localDlHash fills cachedLocalDlHash, which the log line then prints.
        if (!downFile.isHashEquals(downFile.localDlHash())) {
            LogUtil.e(TAG, "hash error: " + downFile.cachedLocalDlHash + " " + downFile);
            downFile.tryDeleteTmp();
            return ErrorState.HashError;
        }
        return ErrorState.Success;
    }
}
