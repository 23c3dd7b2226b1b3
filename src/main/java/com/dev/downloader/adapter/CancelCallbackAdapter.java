/*
 * Sends a single job-level finish event to a caller's callback, built from an error state's code,
 * file name and description, with finished set to false. A null callback means nothing is sent.
 */
package com.dev.downloader.adapter;

import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers a cancel, queue or append command that has no job to act on (or a queued request that was
 * cleared) with a job callback carrying the state.
 */
public class CancelCallbackAdapter {
    private static final String TAG = CancelCallbackAdapter.class.getSimpleName();

    public static void callbackState(DownloadJobCallback callback, ErrorState state) {
        if (null == callback) {
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            // The code is narrowed to int; the file name is reported as both filename and
            // filepath.
            jo.put("code", (int) state.code);
            jo.put("filename", state.fn);
            jo.put("filepath", state.fn);
            jo.put("finished", false);
            jo.put("type", "job");
            jo.put("error", state.desc);
            LogUtil.i(TAG, "onFinish - " + jo);
            callback.onFinish(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
