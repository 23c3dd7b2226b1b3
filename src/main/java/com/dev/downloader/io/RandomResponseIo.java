/*
 * Streams a response body into the task's temp file, appending to existing data when the server
 * answers 206. onResponse chooses between appending and overwriting, wraps writeAll in onStart and
 * onEnd for speed statistics, and maps failures through handleException.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okio.Buffer;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;
import com.netease.ntunisdk.okio.Source;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class RandomResponseIo extends AbstractResponseIo {
    private static final String TAG = RandomResponseIo.class.getSimpleName();

    private static final int BUF_SIZE = 8192;

    public RandomResponseIo(ItemTask ref) {
        super(ref);
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        // 416: requested range not satisfiable, the file is already complete
        if (416 == response.code()) {
            return true;
        }

        boolean result = true;
        try {
            File file = new File(ref.downFile.tmpfilepath);
            BufferedSource source = response.body().source();
            BufferedSink sink;
            // On 206 with existing data, bytesRead starts at the file length and new bytes are
            // appended; any other status, or an empty file, restarts from zero and truncates.
            if (HttpURLConnection.HTTP_PARTIAL == response.code() && file.length() > 0) {
                ref.bytesRead = file.length();
                sink = Okio.buffer(Okio.appendingSink(file));
            } else {
                ref.bytesRead = 0;
                sink = Okio.buffer(Okio.sink(file));
            }

            ref.retry.reset();
            try {
                onStart(response);
                writeAll(sink, source);
            } catch (Exception e) {
                handleException(e, response);
                result = false;
            } finally {
                onEnd();
                try {
                    sink.close();
                    source.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "" + e.getMessage());
            ref.finishState = ErrorState.WriteFileError;
            result = false;
        }

        return result;
    }

    private void writeAll(BufferedSink sink, Source source) throws IOException {
        Buffer buffer = sink.buffer();
        long len;
        // Each read moves up to 8192 bytes into the sink's own buffer; emitCompleteSegments writes
        // only full segments to the file and leaves the rest for sink.close to flush.
        while (-1 != (len = source.read(buffer, BUF_SIZE))) {
            sink.emitCompleteSegments();
            ref.bytesRead += len;
            ref.bytesTransfer += len;
            bytesCalculate += len;      // for progress callback
            onProgress();
        }

        // Forces a final callback so the last count, which throttling may have dropped, is
        // reported.
        onProgress(true);
    }
}
