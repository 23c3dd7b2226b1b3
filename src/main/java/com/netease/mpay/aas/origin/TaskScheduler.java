/*
 * Runs delayed and repeating tasks on one scheduler thread and keeps a registry of their futures
 * by tag, so callers can cancel every task or just those under one tag. Each task is wrapped so
 * that it runs only if it was scheduled after the last cancelAll. The wrapper compares its
 * startTime with lastCancelTime, which covers runs the futures' cancel did not stop. One-shot
 * tasks remove their own registry entry when they fire, matched by tag and start time; repeating
 * ones stay until cancelled.
 */
package com.netease.mpay.aas.origin;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {

    /**
     * One registry entry; startTime tells apart tasks that share a tag.
     */
    private class TaskEntry {
        ScheduledFuture future;
        String tag;
        long startTime;
    }

    private class TaskRegistry {
        ArrayList<TaskEntry> entries;

        /**
         * Interrupts running tasks with cancel(true) and drops the list; add creates a new one on
         * the next schedule.
         */
        synchronized void cancelAll() {
            if (null != entries && entries.size() > 0) {
                for (TaskEntry entry : entries) {
                    if (null != entry.future) {
                        entry.future.cancel(true);
                    }
                }
                entries = null;
            }
        }

        /**
         * Matches are collected first and removed after the loop, since removing from an ArrayList
         * while iterating it would throw ConcurrentModificationException.
         */
        synchronized void cancelByTag(String tag) {
            if (null != entries && entries.size() > 0) {
                ArrayList<TaskEntry> expired = new ArrayList<TaskEntry>();
                for (TaskEntry entry : entries) {
                    if (TextUtils.equals(entry.tag, tag)) {
                        expired.add(entry);
                        if (null != entry.future) {
                            entry.future.cancel(true);
                        }
                    }
                }
                for (TaskEntry entry : expired) {
                    entries.remove(entry);
                }
            }
        }

        /**
         * Uses cancel(false) because it is called from inside the firing task, which must not
         * interrupt its own run; it mainly removes the entry.
         */
        synchronized void cancelByTagAndTime(String tag, long startTime) {
            if (null != entries && entries.size() > 0) {
                ArrayList<TaskEntry> expired = new ArrayList<TaskEntry>();
                for (TaskEntry entry : entries) {
                    if (TextUtils.equals(entry.tag, tag) && entry.startTime == startTime) {
                        expired.add(entry);
                        if (null != entry.future) {
                            entry.future.cancel(false);
                        }
                    }
                }
                for (TaskEntry entry : expired) {
                    entries.remove(entry);
                }
            }
        }

        synchronized void add(String tag, ScheduledFuture future, long startTime) {
            if (null == entries) {
                entries = new ArrayList<TaskEntry>();
            }
            TaskEntry entry = new TaskEntry();
            entry.tag = tag;
            entry.future = future;
            entry.startTime = startTime;
            entries.add(entry);
        }
    }

    /**
     * One thread, so tasks never overlap, and a long task delays every other one.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private TaskRegistry registry = new TaskRegistry();
    /**
     * Time of the latest cancelAll; a task whose startTime is not later than this is skipped when
     * it fires.
     */
    private long lastCancelTime = 0;

    /**
     * delay is in seconds. override first cancels, with interruption, every task under the same
     * tag.
     */
    public synchronized ScheduledFuture<?> schedule(final Runnable task, long delay, final String tag, boolean override) {
        if (override) {
            registry.cancelByTag(tag);
        }

        com.netease.mpay.Logger2.log("ScheduledFuture added : " + tag);
        // At least one past lastCancelTime, so a task scheduled in the same millisecond as
        // cancelAll still runs. Example: lastCancelTime 5000 with the clock at 5000 gives
        // startTime 5001.
        final long startTime = Math.max(SystemClock.elapsedRealtime(), lastCancelTime + 1);
        Runnable extendTask = new Runnable() {
            @Override
            public void run() {
                com.netease.mpay.Logger2.log("ScheduledFuture executed : " + tag);
                if (null != registry) {
                    // Removes its own entry before running, so a later cancelByTag does not touch
                    // a task that has already fired.
                    registry.cancelByTagAndTime(tag, startTime);
                }
                if (startTime > lastCancelTime) {
                    if (null != task) {
                        task.run();
                    }
                }
            }
        };

        ScheduledFuture r = executor.schedule(extendTask, delay, TimeUnit.SECONDS);
        registry.add(tag, r, startTime);
        return r;
    }

    public synchronized void cancelAll() {
        // Past every task scheduled so far, even within one millisecond; schedule stays past it.
        lastCancelTime = Math.max(SystemClock.elapsedRealtime(), lastCancelTime + 1);
        registry.cancelAll();
    }

    public synchronized void cancelByTag(String tag) {
        registry.cancelByTag(tag);
    }

    /**
     * period is in seconds and serves as both the first delay and the interval; the entry stays
     * registered until a cancel removes it.
     */
    public synchronized ScheduledFuture<?> scheduleAtFixedRate(final Runnable task, long period, final String tag, boolean override) {
        if (override) {
            registry.cancelByTag(tag);
        }

        final long startTime = Math.max(SystemClock.elapsedRealtime(), lastCancelTime + 1);
        Runnable extendTask = new Runnable() {
            @Override
            public void run() {
                if (startTime > lastCancelTime) {
                    if (null != task) {
                        task.run();
                    }
                }
            }
        };
        ScheduledFuture r = executor.scheduleAtFixedRate(extendTask, period, period, TimeUnit.SECONDS);
        registry.add(tag, r, startTime);
        return r;
    }
}
