/*
 * Writes a single 206 response whose one Content-Range spans the parent task and its child tasks,
 * slicing the body into each task's section in turn. onResponse checks the status and the range
 * header against ref.multiRange. toEach then reads the parent's section and each child's section
 * from the same source, skipping gap bytes between them. Each section goes into a byte array or
 * into the task's temp file, depending on rammode, and the first failing section stops the loop
 * and passes its finishState to the parent.
 */
package com.dev.downloader.io;

import android.text.TextUtils;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;

public class ClientMergeResponseIo extends AbstractResponseIo {
    private static final String TAG = ClientMergeResponseIo.class.getSimpleName();

    private final long MAX_SIZE;

    ClientMergeResponseIo(ItemTask ref) {
        super(ref);
        this.MAX_SIZE = ref.downFile.base.ramlimit;
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        boolean result = false;
        BufferedSource source = response.body().source();
        // Any status other than 206 Partial Content means the range was not honoured, so the body
        // cannot be split into sections.
        if (HttpURLConnection.HTTP_PARTIAL != response.code()) {
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return false;
        }

        String contentRange = response.header("content-range");
        if (TextUtils.isEmpty(contentRange)) {
            LogUtil.e(TAG, "content range error - 1");
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return false;
        }

        //1048775-599999999/600000000
        int index = contentRange.indexOf("/");
        // Reduces the header to its range for comparison: "bytes 1048775-599999999/600000000" is
        // cut at "/" and stripped of "bytes" to give "1048775-599999999", which must equal
        // ref.multiRange ignoring case.
        contentRange = contentRange.substring(0, index < 0 ? contentRange.length() : index);
        contentRange = contentRange.replace("bytes", "").trim();
        if (!contentRange.equalsIgnoreCase(ref.multiRange)) {
            LogUtil.e(TAG, "content range error - 2: " + contentRange + " vs " + ref.multiRange);
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return false;
        }

        try {
            long pre = ref.downFile.first;
            long cur = ref.downFile.size();
            boolean done = toEach(response, source, cur, ref);

            onProgress();

            if (done) {
                // next is the body offset just past the bytes already read. With the parent at
                // first 0 and size 100, next is 100; a child starting at 150 makes 50 bytes be
                // skipped and counted in bytesTransfer; a child of size 30 then moves next to 180.
                // Children are taken in array order.
                long next = pre + cur;
                for (ItemTask child : ref.multiChildTasks) {
                    if (child.downFile.first > next) {
                        long skip = child.downFile.first - next;
                        source.skip(skip);
                        ref.bytesTransfer += skip;
                        next = child.downFile.first;
                    }

                    cur = child.downFile.size();
                    child.downFile.onDlStart();
                    done = toEach(response, source, cur, child);
                    if (!done) {
                        ref.finishState = child.finishState;
                        break;
                    } else {
                        next += cur;
                    }

                    onProgress();
                }
            }

            result = done;
            onProgress(true);
            source.close();
        } catch (Exception e) {
            LogUtil.e(TAG, "" + e.getMessage());
            ref.finishState = ErrorState.WriteFileError;
        } finally {
            response.close();
        }

        return result;
    }

    private boolean toEach(Response response, BufferedSource source, long cursor, ItemTask ref) throws IOException {
        // A positive bytesTotal must equal the section length; zero or less skips the check.
        if (cursor != ref.bytesTotal && ref.bytesTotal > 0) {
            ref.finishState = ErrorState.MultiRangeError;
            return false;
        }

        return ref.downFile.base.rammode ? toEachRam(response, source, cursor, ref) : toEachFile(response, source, cursor, ref);
    }

    private boolean toEachRam(Response response, BufferedSource source, long cursor, ItemTask ref) throws IOException {
        // Thrown before the read loop's try, so it reaches onResponse's catch and ends as
        // WriteFileError.
        if (cursor > MAX_SIZE)
            throw new IOException("max length reached");

        boolean result = false;
        int capacity = (int) cursor;
        try {
            ref.bytes = new byte[capacity];
        } catch (Error e) {
            LogUtil.e(TAG, "" + e);
            ref.finishState = ErrorState.InternalMemoryNotEnough;
            return false;
        }

        byte[] bytes = ref.bytes;
        int len, total = 0;
        ref.bytesRead = 0; // recovery
        try {
            ref.retry.reset();
            while (true) {
                //have to read all, according to the multi range between local and server side.
                len = source.read(bytes, total, bytes.length - total);
                // Once total equals the array length the requested count is zero, so the read
                // yields nothing and the section is complete. A non-positive read before that
                // means the body ended short, and handleException records the EOFException.
                // Reading exactly the section length leaves the shared source at the start of the
                // next section.
                if (len <= 0) {
                    if (total < bytes.length) {
                        throw new EOFException("stream ended before section end");
                    }
                    result = true;
                    break;
                }

                total += len;
                ref.bytesRead += len;
                ref.bytesTransfer += len;
                if (bytes.length < total) {
                    throw new IllegalStateException("read more than length");
                }

                onProgress();
            }
        } catch (IOException e) {
            handleException(e, ref, response);
        } catch (IllegalStateException e) {
            ref.finishState = ErrorState.SizeError;
        }

        return result;
    }

    private boolean toEachFile(Response response, BufferedSource source, long cursor, ItemTask ref) throws IOException {
        boolean result = false;
        ref.bytesRead = 0; // recovery
        // Okio.sink writes the temp file from its start, replacing earlier content; if the file
        // cannot be opened, the failure occurs before the try and propagates to onResponse.
        BufferedSink sink = Okio.buffer(Okio.sink(new File(ref.downFile.tmpfilepath)));
        ref.retry.reset();
        try {
            // Copies exactly cursor bytes from the shared source, throwing EOFException if the
            // body ends first, so the counters advance only after a whole section is stored.
            sink.write(source, cursor);
            ref.bytesRead += cursor;
            ref.bytesTransfer += cursor;

            onProgress();
            result = true;
        } catch (FileNotFoundException e) {
            ref.finishState = ErrorState.WriteFileError;
        } catch (Exception e) {
            handleException(e, ref, response);
        } finally {
            try {
                sink.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
