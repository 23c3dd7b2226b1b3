/*
 * Item tasks report their lifecycle here: progress, finish or error, job start, local checks,
 * request start, lost network, retries and low space.
 */
package com.dev.downloader.callback;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;

/**
 * State events of item tasks, rolled up by the group into job callbacks.
 */
public interface StateCallback {
    void onProgress();

    void onFinish(ItemTask itemTask);

    void onError(ItemTask itemTask, ErrorState state);

    void onJobStart();

    void onLocalCheck();

    void onRequestStart();

    void onNetworkLost();

    void onDownloadRetry(short retryCount);

    void onSpaceNotEnough();
}
