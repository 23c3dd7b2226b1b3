/*
 * Priority is set once, when the looper is prepared, from the static flag.
 */
package com.dev.downloader.thread;

import android.os.HandlerThread;
import android.os.Process;

/**
 * Looper thread of the workers; in low energy mode it runs at background priority.
 */
public class DlHandlerThread extends HandlerThread {
    /**
     * Read only at looper start, so changing it later doesn't change threads that are already
     * running.
     */
    public static volatile boolean boundToLowerCpu = false;

    public DlHandlerThread(String name) {
        super(name);
    }

    @Override
    protected void onLooperPrepared() {
        if (boundToLowerCpu) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
    }
}
