/*
 * Owns one daemon scheduler that calls LogUploader.uploadAll at a fixed delay. Which agents
 * actually upload on each run is decided there, from each agent's server config.
 */
package com.netease.mcount;

import com.netease.mcount.core.LogUploader;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The upload alarm: once started, uploads whatever every agent still holds at a fixed interval,
 * so events left by a failed upload are sent later.
 */
public class DRPFAgent {
    public static final long ALARM_INTERVAL_SEC = 60;

    private static final DRPFAgent INST = new DRPFAgent();

    private ScheduledExecutorService alarm;

    private DRPFAgent() {
    }

    public static DRPFAgent getInst() {
        return INST;
    }

    public synchronized void startUploadAlarmTask() {
        // The synchronized null check makes repeated starts no-ops, so only one scheduler and one
        // alarm thread ever exist.
        if (alarm != null) return;
        alarm = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "mcount-alarm");
            // A daemon thread, so the alarm does not keep the process alive on its own.
            t.setDaemon(true);
            return t;
        });
        // The first run comes 60 s after start. With a fixed delay, each next run starts 60 s
        // after the previous upload finishes, so slow uploads never overlap.
        alarm.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                LogUploader.uploadAll();
            }
        }, ALARM_INTERVAL_SEC, ALARM_INTERVAL_SEC, TimeUnit.SECONDS);
    }
}
