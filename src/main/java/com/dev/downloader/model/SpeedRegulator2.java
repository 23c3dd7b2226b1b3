/*
 * Throttles one item's download by putting the reading thread to sleep when its measured rate
 * exceeds GlobalOptions.netlimit, in bytes per second. regulate takes the running byte count; the
 * first call, or any call while the baseline is zero, only records a baseline. Each later call
 * compares against the baseline, may sleep, and then resets the baseline.
 */
package com.dev.downloader.model;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.OkHttpClient;

public class SpeedRegulator2 {
    private static final String TAG = "SpeedRegulator2";
    private final ItemTask ref;
    public long timeMark;
    public long bytes;

    public SpeedRegulator2(ItemTask item) {
        ref = item;
    }

    /**
     * Example: 200,000 bytes in 100 ms against a limit of 1,000,000 allows 200 ms, so the delay is
     * 100 ms, and with 3 running calls the thread sleeps 300 ms. Cancelled items, list-type files
     * and a limit of 0 or less skip throttling.
     */
    public void regulate(long readBytes) {
        if (12 == ref.state || ErrorState.Cancel == ref.finishState) {
            return;
        }

        if (GlobalOptions.netlimit <= 0) {
            return;
        }

        if (ref.downFile.isListType()) {
            return;
        }

        final long curr = System.currentTimeMillis();

        if (0 >= timeMark || 0 >= bytes) {
            this.timeMark = curr;
            this.bytes = readBytes;
            return;
        }

        final long bytes = readBytes - this.bytes;
        final long times = curr - timeMark;

        // When no bytes or no time has passed, the baseline is kept so the next call measures a
        // longer span.
        if (bytes > 0 && times > 0) {

            final double speed = bytes * 1000D / times;
            final int netlimit = GlobalOptions.netlimit;
            if (speed > netlimit) {

                final double maxTime = bytes * 1000D / netlimit;

                long delay = Math.max(1, (long) Math.ceil(maxTime - times));
                final int threads = getRunningThreadCnt();
                delay *= threads;

                if (delay > 0) {
                    LogUtil.i(TAG, "speed limit, delay: " + delay + "ms");
                    try {
                        Thread.sleep(delay);
                    } catch (Throwable e) {
                        LogUtil.e(TAG, "" + e);
                    }
                }
            }

            this.timeMark = System.currentTimeMillis();
            this.bytes = readBytes;
        }
    }

    /**
     * Returns the running call count of the shared client's dispatcher, or 1 when getting it
     * fails.
     */
    static int getRunningThreadCnt() {
        try {
            OkHttpClient client = DownloadClient.getClient(null);
            return client.dispatcher().runningCallsCount();
        } catch (Throwable fail) {
            LogUtil.w(TAG, "" + fail);
            return 1;
        }
    }
}
