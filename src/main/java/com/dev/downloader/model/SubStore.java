/*
 * Holds one queued download request until it runs. Priority comes from the request JSON and order
 * from a global counter, so the queue can sort by both. erase drops the JSON and callback once the
 * request is handed on; cancel first tells the callback the job was cancelled, then erases.
 */
package com.dev.downloader.model;

import com.dev.downloader.adapter.CancelCallbackAdapter;
import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.utils.OrderGenerator;

import org.json.JSONObject;

/**
 * A request waiting in the download queue: its params, its callback, and the priority and arrival
 * order the queue sorts by.
 */
public class SubStore {
    public JSONObject jsonObject;
    public DownloadJobCallback callback;
    public final int priority;
    public final int order;

    public SubStore(JSONObject json, DownloadJobCallback callback) {
        this.jsonObject = json;
        this.callback = callback;
        // A request without "priority" gets 5.
        this.priority = json.optInt("priority", 5);
        // Arrival number that breaks ties between equal priorities.
        this.order = OrderGenerator.incrementAndGet();
    }

    /**
     * Drops the references once the request has been handed on.
     */
    public void erase() {
        jsonObject = null;
        callback = null;
    }

    /**
     * A request cleared from the queue before it ran: its own callback is told the job ended as
     * cancelled.
     */
    public void cancel() {
        // After erase the callback is null, so a second cancel sends nothing.
        CancelCallbackAdapter.callbackState(callback, ErrorState.JobCancel);
        erase();
    }
}
