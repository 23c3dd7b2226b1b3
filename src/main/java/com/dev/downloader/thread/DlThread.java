/*
 * Checks the static flag once per thread, before the runnable starts, and lowers the priority if
 * it is set.
 */
package com.dev.downloader.thread;

import android.os.Process;

/**
 * Thread for download work; in low energy mode it runs at background priority.
 */
public class DlThread extends Thread {
    public static volatile boolean boundToLowerCpu = false;

    public DlThread(Runnable runnable, String name) {
        super(runnable, name);
    }

    @Override
    public void run() {
        // Set here rather than in the constructor so that the priority applies to this thread
        // itself.
        if (boundToLowerCpu) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
        super.run();
    }
}
