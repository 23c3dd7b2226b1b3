package com.netease.mpay.widget;

import android.os.Handler;

public class TimeUtils {

    public static class ServerTime {

        private static long offset = 0;

        public static long getOffset() {
            return offset;
        }

        // Offsets of ten minutes or less are treated as no offset.
        public static void setOffset(long second) {
            // Values of exactly 600 seconds in either direction also become 0; only a gap over ten
            // minutes shifts the server clock.
            offset = Math.abs(second) <= 10 * 60 ? 0 : second;
        }

        public static long currentServerTime() {
            // Result is in whole seconds: the millisecond clock is truncated by integer division
            // before the offset in seconds is added.
            return (System.currentTimeMillis() / 1000) + offset;
        }
    }

    public static abstract class RepeatingTask {

        // Runs the task right away and then again after each interval until it reports being finished.
        public RepeatingTask() {
            // Binds to the looper of the constructing thread, so construct on a thread that has
            // one, such as the main thread.
            final Handler handler = new Handler();
            // A one-slot array lets the runnable reach itself, since an anonymous class cannot
            // name its own instance when it reposts.
            final Runnable[] tasks = new Runnable[1];
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Checked before every run, including the first, so a task already finished
                    // never runs at all.
                    if (isFinished()) {
                        return;
                    }
                    runTask();
                    // The next run is scheduled only after runTask returns, so the interval counts
                    // from the end of one run to the start of the next.
                    handler.postDelayed(tasks[0], getIntervalMillis());
                }
            };
            tasks[0] = task;
            handler.post(tasks[0]);
        }

        protected abstract boolean isFinished();

        protected abstract void runTask();

        protected abstract long getIntervalMillis();
    }
}
