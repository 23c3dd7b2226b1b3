/*
 * Writes a multipart/byteranges response, in which each part carries its own Content-Type and
 * Content-Range lines followed by that range's bytes. onResponse takes the boundary from the
 * Content-Type header, then scans the body line by line. At each boundary line it reads the part
 * headers, matches the range against the next task (the parent first, then multiChildTasks in
 * order) and lets toEach read exactly that many bytes into memory or the task's temp file. onStart
 * and onEnd wrap the scan for speed statistics, and the first failing part passes its finishState
 * to the parent.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;

public class MultiRangeResponseIo extends AbstractResponseIo {
    private static final String TAG = MultiRangeResponseIo.class.getSimpleName();

    private final long MAX_SIZE;

    MultiRangeResponseIo(ItemTask ref) {
        super(ref);
        this.MAX_SIZE = ref.downFile.base.ramlimit;
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        boolean result = false;
        BufferedSource source = response.body().source();

        if (HttpURLConnection.HTTP_PARTIAL != response.code()) {
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return false;
        }

        String contentType = response.header("content-type");
        if (TextUtils.isEmpty(contentType)) {
            LogUtil.e(TAG, "content type error - 1");
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return false;
        }

        String boundary = null;
        String[] details = contentType.split(";");
        if (details.length <= 0) {
            LogUtil.e(TAG, "content type error - 2, " + contentType);
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return false;
        } else {
            // Takes the boundary parameter from the semicolon-separated header, so
            // "multipart/byteranges; boundary=abc" gives "abc"; a later boundary parameter
            // overwrites an earlier one.
            for (String detail : details) {
                detail = detail.trim();
                if (detail.startsWith("boundary=")) {
                    boundary = detail.replace("boundary=", "");
                }
            }
        }

        if (TextUtils.isEmpty(boundary)) {
            LogUtil.e(TAG, "no boundary found - 3, " + contentType);
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return false;
        }

        // Quotes must be removed because body lines are matched against the bare boundary value.
        if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
            LogUtil.w(TAG, "this stupid cdn provided a stupid boundary");
        }

        onStart(response);
        try {
            // chid -1 maps the first part to the parent and each later part to the next child;
            // done starts true, so a body with no parts yields true.
            int chid = -1;
            boolean done = true;
            String line = source.readUtf8Line();
            while (null != line) {
                // Any line containing the boundary starts a part, including the closing delimiter.
                // After the closing delimiter no Content-Type line follows, so the scan ends there
                // with MultiRangeError in finishState, while result keeps the last part's done.
                if (line.contains(boundary)) {

                    line = source.readUtf8Line(); // Content-Type: application/zip
                    if (null == line || !line.contains("Content-Type")) {
                        LogUtil.i(TAG, "no Content-Type found, multi bytes end here");
                        ref.finishState = ErrorState.MultiRangeError;
                        break;
                    }

                    // Content-Range: bytes 0-40227146/70654871
                    line = source.readUtf8Line(); // Content-Range: bytes 40227147-70654870/70654871
                    if (null == line || !line.contains("Content-Range")) {
                        LogUtil.e(TAG, "no Content-Range found - 4");
                        ref.finishState = ErrorState.MultiRangeError;
                        break;
                    }

                    // "Content-Range: bytes 0-40227146/70654871" becomes "0-40227146", giving pre
                    // 0, cur 40227147 and len 40227147. A non-numeric or one-sided range throws
                    // and ends as WriteFileError.
                    line = line.replace("Content-Range:", "");
                    line = line.trim();
                    if (line.contains("bytes ")) {
                        line = line.replace("bytes ", "").trim();
                    }

                    int index = line.indexOf("/");
                    index = index < 0 ? line.length() : index;
                    line = line.substring(0, index).trim(); // 0-40227146
                    if (!line.contains("-")) {
                        LogUtil.e(TAG, "no Content-Range invalid - 5");
                        ref.finishState = ErrorState.MultiRangeError;
                        break;
                    }

                    String[] ranges = line.split("-");
                    long pre = Long.parseLong(ranges[0]);
                    long cur = Long.parseLong(ranges[1]) + 1;
                    long len = cur - pre;
                    // Consumes the blank line between the part headers and its bytes, so toEach
                    // starts at the first data byte.
                    line = source.readUtf8Line(); //should be empty

                    // A body with more parts than there are child tasks indexes past the array;
                    // the catch below turns that into WriteFileError.
                    ItemTask item = chid < 0 ? ref : ref.multiChildTasks[chid];

                    // last is compared with the exclusive end, so a task covering bytes 0 to
                    // 40227146 inclusive needs first 0 and last 40227147.
                    if (pre != item.downFile.first || cur != item.downFile.last) {
                        LogUtil.e(TAG, "return range not identical with item task");
                        ref.finishState = ErrorState.MultiRangeError;
                        break;
                    }

                    item.downFile.onDlStart();
                    done = toEach(response, source, len, item);

                    chid++;
                    if (!done) {
                        ref.finishState = item.finishState;
                        break;
                    }
                }

                // Lines between parts, such as the line break after a part's bytes, are read and
                // ignored until the next boundary line.
                line = source.readUtf8Line();
            }

            result = done;
            onProgress(true);

            source.close();
        } catch (Exception e) {
            LogUtil.e(TAG, "" + e.getMessage());
            ref.finishState = ErrorState.WriteFileError;
        } finally {
            onEnd();
        }

        return result;
    }

    private boolean toEach(Response response, BufferedSource source, long cursor, ItemTask ref) throws IOException {
        // A positive bytesTotal must equal the part length; zero or less skips the check.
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
                // A body that ends before the array is full sets SizeError without throwing;
                // reading exactly len bytes leaves the source just past this part.
                if (len <= 0) {
                    result = total == bytes.length;
                    if (!result) {
                        ref.finishState = ErrorState.SizeError;
                    }
                    break;
                }

                total += len;
                ref.bytesRead += len;
                ref.bytesTransfer += len;
                bytesCalculate += len;      // for progress callback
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
        BufferedSink sink = Okio.buffer(Okio.sink(new File(ref.downFile.tmpfilepath)));
        ref.retry.reset();
        try {
            // Copies exactly cursor bytes into the temp file, which is written from its start, and
            // throws EOFException if the body ends first, so the counters advance only after a
            // whole part is stored.
            sink.write(source, cursor);
            ref.bytesRead += cursor;
            ref.bytesTransfer += cursor;
            bytesCalculate += cursor;      // for progress callback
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
