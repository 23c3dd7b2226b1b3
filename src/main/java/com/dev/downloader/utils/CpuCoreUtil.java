/*
 * Maps a thread mode to a thread count that scales with the core count.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.ThreadMode;

/**
 * Default download thread count for a thread mode, from the number of CPU cores.
 */
public class CpuCoreUtil {
    public static int getThreadNum(ThreadMode mode) {
        // At least 1 core is assumed. For example, with 4 cores: Low gives 1, Balance 4, Good 8
        // and Performance 16.
        int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
        switch (mode) {
            case Low:
                return 1;
            case Good:
                return cores * 2;
            case Performance:
                return cores * 4;
            case Balance:
            default:
                return cores;
        }
    }
}
