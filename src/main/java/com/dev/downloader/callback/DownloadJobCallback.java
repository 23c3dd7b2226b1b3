/*
 * Two entry points receive JSON objects: onProgress for running progress, onFinish once per task
 * or job result.
 */
package com.dev.downloader.callback;

import org.json.JSONObject;

/**
 * Receives the JSON progress and finish events of a download job (per file "task" and per job "job").
 */
public interface DownloadJobCallback {
    void onProgress(JSONObject progress);

    void onFinish(JSONObject result);
}
