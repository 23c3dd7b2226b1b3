/*
 * Reports main-thread messages that run too long. When a dispatch starts, a worker HandlerThread
 * gets two tasks: a one-shot report due after sThreshold ms, and a sampler that copies the main
 * thread's stack every 20 ms from 100 ms on, counting repeats of each distinct stack. When the
 * dispatch ends, removeMonitor clears the samples and cancels both tasks, so only messages that
 * outlast the threshold produce a report. The report is built from the most often sampled stack.
 */
package com.netease.epay.brick.monitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

public class BlockMonitor {
    private static final String TAG = "BlockMonitor";
    private static final long THRESHOLD_MIN = 100;

    private static BlockMonitor sInstance;
    private static BlockEvent sBlockEvent;
    private static long sThreshold = 1000;

    private BlockMonitor() {
        mLogThread = new HandlerThread("epayLog");
        mLogThread.start();
        mIoHandler = new Handler(mLogThread.getLooper());
    }

    public static BlockMonitor getInstance() {

        if (sInstance == null) {
            synchronized (BlockMonitor.class) {
                if (sInstance == null) {
                    sInstance = new BlockMonitor();
                }
            }
        }
        return sInstance;
    }

    public static void start() {
        BlockDetectPrinter.getInstance().start();
    }

    public static void stop() {
        BlockDetectPrinter.getInstance().stop();
    }

    /**
     * Takes effect from the next message. A threshold under 100, e.g. 50, is raised to 100 in
     * startMonitor, and a null blockEvent sends reports to Log.e.
     */
    public static void setBlockNotifier(long threshold, BlockEvent blockEvent) {
        sThreshold = threshold;
        sBlockEvent = blockEvent;
    }

    /**
     * Keyed by getMapKey, so identical stack text collapses into one entry whose collectCount
     * grows.
     */
    private HashMap<String, BlockStackTraceInfo> blockStackTraces = new HashMap<>();

    private HandlerThread mLogThread;
    private Handler mIoHandler;
    private int collectCount;
    private final long stackCollectPeriod = 20;

    private Runnable mLogRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once per message; with no samples there is nothing to report.
            if (blockStackTraces.size() == 0) {
                return;
            }
            GetBlockStackTrace getBlockStackTrace = new GetBlockStackTrace().invoke();
            if (getBlockStackTrace.is()) return;
            StringBuilder builder = new StringBuilder();
            builder.append("TaskTimeout(ms):").append(sThreshold).append("\n");
            builder.append("UsedMemoryRate:").append(BlockStackHelper.getUsedMemoryRate()).append("\n");
            // getUsedCpuRate sleeps 360 ms on the worker thread, which delays the report by that
            // much.
            builder.append("UsedCpuRate:").append(BlockStackHelper.getUsedCpuRate()).append("\n");
            builder.append("CollectCount:").append(collectCount).append("\n");
            // CollectCount counts all samples of this message, while BlockStackCount counts only
            // those matching the reported stack.
            builder.append("BlockStackCount:").append(getBlockStackTrace.getBlockStackCount()).append("\n");
            builder.append("BlockStackKey:").append(getBlockStackTrace.getBlockIdentifier()).append("\n");
            builder.append("BlockStack:").append("\n");
            builder.append(getBlockStackTrace.getBlockStack());
            if (sBlockEvent != null) {
                sBlockEvent.dispose(builder.toString());
            } else {
                Log.e(TAG, builder.toString());
            }
        }
    };

    private Runnable mblockStackCollectRunnable = new Runnable() {
        @Override
        public void run() {
            collectCount++;
            BlockStackTraceInfo blockStackTraceInfo = BlockStackHelper.getBlockStackTraceInfo(7, Looper.getMainLooper().getThread().getStackTrace());
            // A null result ends sampling for this message, because the repost below is skipped.
            if (blockStackTraceInfo == null) {
                return;
            }
            String key = blockStackTraceInfo.getMapKey();
            BlockStackTraceInfo info = blockStackTraces.get(key);
            if (info == null) {
                blockStackTraces.put(key, blockStackTraceInfo);
            } else {
                info.collectCount++;
            }
            // With the default 1000 ms threshold, roughly 46 samples (at 100, 120 … 1000 ms) exist
            // when the report runs.
            mIoHandler.postDelayed(this, stackCollectPeriod);
        }
    };

    protected void startMonitor() {
        if (sThreshold < THRESHOLD_MIN) {
            sThreshold = THRESHOLD_MIN;
        }
        mIoHandler.postDelayed(mLogRunnable, sThreshold);
        mIoHandler.postDelayed(mblockStackCollectRunnable, THRESHOLD_MIN);
        // Reset before the first sample, which runs 100 ms after posting.
        collectCount = 0;
    }

    protected void removeMonitor() {
        blockStackTraces.clear();
        // A null token removes every pending callback, cancelling both the report and the sampler.
        mIoHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Finds the entry with the highest collectCount; on ties it keeps the first one met in HashMap
     * order. is() is true when nothing can be reported (empty map or an exception while
     * iterating). The getters read maxInfo and are valid only when is() is false.
     */
    private class GetBlockStackTrace {
        private boolean result;
        private BlockStackTraceInfo maxInfo;

        boolean is() {
            return result;
        }

        public String getBlockIdentifier() {
            return maxInfo.stackKey;
        }

        public String getBlockStack() {
            return maxInfo.stackTrace;
        }

        public int getBlockStackCount() {
            return maxInfo.collectCount;
        }

        public GetBlockStackTrace invoke() {
            try {
                Iterator<BlockStackTraceInfo> iterator = blockStackTraces.values().iterator();
                if (!iterator.hasNext()) {
                    result = true;
                    return this;
                }
                maxInfo = iterator.next();
                while (iterator.hasNext()) {
                    BlockStackTraceInfo info = iterator.next();
                    if (maxInfo.collectCount < info.collectCount) {
                        maxInfo = info;
                    }
                }
                result = false;
            } catch (Exception e) {
                result = true;
            }
            return this;
        }
    }


    /**
     * Receives the finished report text on the worker thread.
     */
    public interface BlockEvent {
        void dispose(String log);
    }
}
