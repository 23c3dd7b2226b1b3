/*
 * Gives AsyncTask-based page jobs a start method that runs them in parallel on the platform's
 * thread pool rather than through plain execute's serial executor.
 */
package com.netease.mpay.login2.task;

import android.os.AsyncTask;

/**
 * A page's background job with progress on the UI thread (an AsyncTask); start() runs it on the
 * shared pool with no parameters.
 */
public abstract class BaseTask extends AsyncTask<Object, Object, Object> {
    public void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new Void[0]);
    }
}
