/*
 * Reads a GET body wholly into memory for rammode tasks, enforcing the ramlimit twice: up front
 * against the declared Content-Length and again while streaming. Counters and the write-retry
 * budget are reset before reading, bytes are counted per chunk for progress, and the filled Okio
 * buffer becomes the task's bytes only after end of stream. The finally block always ends
 * progress, clears the buffer and closes the source, whichever way the read ends.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okio.Buffer;
import com.netease.ntunisdk.okio.BufferedSource;

import java.io.IOException;

/**
 * rammode: reads the whole body into the task's byte array (handed to the callback as "filebytes"),
 * never more than ramlimit bytes.
 */
public class RamResponseIo extends AbstractResponseIo {
    private static final String TAG = RamResponseIo.class.getSimpleName();
    private static final int BUF_SIZE = 8192;

    RamResponseIo(ItemTask ref) {
        super(ref);
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        long limit = ref.downFile.base.ramlimit;
        long length = response.body().contentLength();
        // An unknown length is -1 and passes this check; the streaming check below still applies.
        if (length > limit) {
            LogUtil.e(TAG, "file too large for memory: " + length);
            ref.finishState = ErrorState.SingleFileTooLargeForInternalMemory;
            response.close();
            return false;
        }

        boolean result = true;
        BufferedSource source = response.body().source();
        Buffer buffer = new Buffer();
        // bytesRead counts this response only, while bytesTransfer keeps adding across attempts.
        ref.bytesRead = 0;
        // A response has arrived, so the write-retry budget starts again at zero.
        ref.retry.reset();
        try {
            onStart(response);
            long len;
            while (-1 != (len = source.read(buffer, BUF_SIZE))) {
                ref.bytesRead += len;
                ref.bytesTransfer += len;
                bytesCalculate += len;
                // Catches bodies of unknown or wrong declared length; e.g. limit 1000 stops at the
                // first chunk that brings the count past 1000. The finally block still runs.
                if (ref.bytesRead > limit) {
                    ref.finishState = ErrorState.SingleFileTooLargeForInternalMemory;
                    return false;
                }
                onProgress();
            }
            // Drains the buffer into the array handed to the callback; this happens only after a
            // complete read.
            ref.bytes = buffer.readByteArray();
            onProgress(true);
        } catch (Exception e) {
            // Failures go to the shared handler, which decides on retry; the method returns false.
            handleException(e, response);
            result = false;
        } finally {
            onEnd();
            buffer.clear();
            try {
                source.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
