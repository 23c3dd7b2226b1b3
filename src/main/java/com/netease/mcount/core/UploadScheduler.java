/*
 * Keeps one scheduler per appKey/appSecret pair and runs LogUploader.upload UPLOAD_DELAY_SEC after
 * scheduling, on one thread shared by every agent. schedule, isScheduled and cancel synchronize on
 * the instance, so the single pending future is read and replaced under a lock. Once the upload
 * has run, its future is done, and the next schedule call arms a new one.
 */
package com.netease.mcount.core;

import android.content.Context;

import com.netease.mcount.util.LogUtil2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** One pending delayed upload per agent, UPLOAD_DELAY_SEC after the first unsent event. */
public class UploadScheduler {
    public static final long UPLOAD_DELAY_SEC = 15;

    /**
     * One thread for all agents runs their uploads one after another, and as a daemon it does not
     * keep the process alive.
     */
    static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "mcount-upload");
        t.setDaemon(true);
        return t;
    });

    private static final Map<String, UploadScheduler> instances = new ConcurrentHashMap<String, UploadScheduler>();

    private final String appKey;
    private final String appSecret;
    private ScheduledFuture<?> pending;

    private UploadScheduler(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public static UploadScheduler getInstance(String appKey, String appSecret) {
        return instances.computeIfAbsent(LogUtil2.makeKey(appKey, appSecret), k -> new UploadScheduler(appKey, appSecret));
    }

    public synchronized boolean isScheduled() {
        return pending != null && !pending.isDone();
    }

    public synchronized void schedule(final Context context) {
        // A call while an upload is pending leaves its time alone, so later events never push the
        // upload back.
        if (isScheduled()) return;
        pending = timer.schedule(new Runnable() {
            @Override
            public void run() {
                LogUploader.upload(context, appKey, appSecret);
            }
        }, UPLOAD_DELAY_SEC, TimeUnit.SECONDS);
    }

    public synchronized void cancel(Context context) {
        if (pending != null) {
            // false lets an upload that is already running finish instead of interrupting it.
            pending.cancel(false);
            pending = null;
        }
    }
}
