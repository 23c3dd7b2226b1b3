/*
 * Keeps the orbit id and progress interval, but ready is always false and update and finish do
 * nothing.
 */
package com.dev.downloader.plugin;

/**
 * Progress notification of a job, paced by the progress interval. Nothing in this app turns the
 * notification on, so it is never ready and CallbackAdapter does not call update or finish.
 */
public class NotificationProgress {
    private final String orbitId;
    private final long interval;

    public NotificationProgress(String orbitId, long interval) {
        this.orbitId = orbitId;
        this.interval = interval;
    }

    public boolean ready() {
        return false;
    }

    /**
     * Empty; callers skip it because ready is false.
     */
    public void update(long bytes, long size) {
    }

    public void finish() {
    }
}
