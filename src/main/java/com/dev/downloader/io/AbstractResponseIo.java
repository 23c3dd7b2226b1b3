/*
 * Base for the response writers: subclasses count the bytes they move in bytesCalculate and call
 * onProgress, which throttles bandwidth through SpeedRegulator2 and raises progress callbacks on
 * the Worker. For patch-type files, onStart opens a per-host SpeedRecord, onProgress feeds it and
 * onEnd pushes it to SpeedStatistics. onStart must therefore come first for a record to exist.
 * handleException turns a read or write failure into the task's finishState.
 */
package com.dev.downloader.io;

import com.dev.downloader.callback.ResponseIoCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.SpeedRegulator2;
import com.dev.downloader.model.SpeedStatistics;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.NetworkTimeoutRetryUtil;
import com.netease.ntunisdk.okhttp3.HttpUrl;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okhttp3.internal.http2.StreamResetException;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;

public abstract class AbstractResponseIo implements ResponseIoCallback {
    /**
     * Gap in milliseconds between unforced callbacks; callbackInterval only switches them on and
     * does not change this gap.
     */
    private static final long DEFAULT_PROGRESS_INTERVAL = 500L;

    protected SpeedStatistics.SpeedRecord speedRecord;
    /**
     * Time of the last unforced callback; starting at 0 lets the first unforced call fire.
     */
    private long pre = 0;
    private final boolean shouldRegulate;
    private final SpeedRegulator2 speedRegulator;
    /**
     * onStart resets this count and the speed record receives it; subclasses add to it themselves.
     */
    protected long bytesCalculate = 0;    // for progress callback
    protected final ItemTask ref;

    AbstractResponseIo(ItemTask ref) {
        this.ref = ref;
        shouldRegulate = !ref.downFile.isListType();
        speedRegulator = new SpeedRegulator2(ref);
    }

    protected void onProgress() {
        onProgress(false);
    }

    /**
     * Append mode updates only the speed record. Otherwise true forces a Worker callback, while
     * false fires one only when callbackInterval is positive and more than 500 ms have passed:
     * after a callback at 1000 ms, a call at 1300 ms is dropped and one at 1600 ms fires.
     */
    protected void onProgress(boolean shouldCallback) {
        if (shouldRegulate) speedRegulator.regulate(bytesCalculate);
        if (ref != null && ref.downFile.base.appendmode) {
            onUpdate();
        } else {
            if (!shouldCallback) {
                long cur = System.currentTimeMillis();
                if (ref != null && ref.downFile.base.callbackInterval > 0 && (cur - pre) > DEFAULT_PROGRESS_INTERVAL) {
                    Worker.getWorkerInstance().onProgress(ref);
                    pre = cur;

                    onUpdate();
                }
            } else {
                Worker.getWorkerInstance().onProgress(ref);

                onUpdate();
            }
        }
    }

    private void onUpdate() {
        if (!ref.downFile.isPatchType()) return;

        if (null != speedRecord)
            speedRecord.update(bytesCalculate);
        else {
            LogUtil.i(getClass().getSimpleName(), "no speed record - 1");
        }
    }

    protected void onStart(Response response) {
        if (!ref.downFile.isPatchType()) return;

        bytesCalculate = 0;
        HttpUrl url = response.request().url();
        speedRecord = new SpeedStatistics.SpeedRecord(url.host(), ref);
        SpeedStatistics.register(speedRecord);
    }

    protected void onEnd() {
        if (!ref.downFile.isPatchType()) return;

        if (null != speedRecord) {
            speedRecord.update(bytesCalculate);
            SpeedStatistics.update(speedRecord);
        } else {
            LogUtil.e(getClass().getSimpleName(), "no speed record - 2");
        }
    }

    protected void handleException(Exception e, Response response) {
        handleException(e, ref, response);
    }

    /**
     * Takes the task explicitly so that a section failure can be recorded on a child task. When
     * ref.state is 12 the error is only logged and finishState is kept. Otherwise the headers are
     * logged and exMsg gains an entry such as "#EOFException:stream ended before section end".
     */
    protected void handleException(Exception e, final ItemTask ref, Response response) {
        String tag = getClass().getSimpleName();
        if (ref.state == 12) {
            LogUtil.i(tag, e + " ### " + ref.downFile);
        } else {
            LogUtil.e(tag, e + " ### " + ref.downFile);
            LogUtil.e(tag, "request headers:\n" + response.request().headers());
            LogUtil.e(tag, "response headers:\n" + response.headers());
            ref.exMsg.append("#").append(e.getClass().getSimpleName()).append(":").append(e.getMessage());
        }

        if (12 == ref.state) {
            return;
        } else if (e instanceof StreamResetException) {
            ref.finishState = ref.retry.writeRetry() ? ErrorState.WriteRetry : ErrorState.LinkError;
            NetworkTimeoutRetryUtil.onDelayNetworkCheckAndCallback(ref);
        } else if (e instanceof SocketTimeoutException) {
            ref.finishState = ErrorState.ReadContentTimeout;
        } else if (e instanceof FileNotFoundException) {
            ref.finishState = ErrorState.WriteFileError;
        } else {
            ref.finishState = ref.retry.writeRetry() ? ErrorState.WriteRetry : ErrorState.WriteFileError;
        }
    }
}
