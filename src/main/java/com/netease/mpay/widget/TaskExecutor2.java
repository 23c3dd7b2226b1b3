/*
 * Hands runnables to one cached thread pool shared by the whole process. Also offers a sleep
 * helper that keeps the interrupt status.
 */
package com.netease.mpay.widget;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's small background jobs (clock sync, record writes) off the UI thread.
 */
public class TaskExecutor2 {
    private static final TaskExecutor2 INSTANCE = new TaskExecutor2();
    /**
     * A cached pool starts a new thread when none is idle and reuses idle ones, so jobs never
     * queue behind each other. This class never shuts the pool down.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static TaskExecutor2 getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /** Sleeps the calling thread; an interrupt ends the sleep early. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Catching the exception cleared the interrupt flag, so it is restored here for code
            // further up the stack to see.
            Thread.currentThread().interrupt();
        }
    }
}
