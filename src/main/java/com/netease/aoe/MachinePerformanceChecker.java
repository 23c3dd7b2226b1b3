/*
 * Ranks the device by core count and total RAM in bytes; the first tier whose limits are both met
 * wins.
 */
package com.netease.aoe;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device level AIFaceSuite hands to the native detector: 1 (weakest) to 4 (strongest, the
 * AoeSuite default), from the CPU cores and the total memory.
 */
public class MachinePerformanceChecker {

    public static int judgeDeviceLevel(Context context) {
        int cores = Runtime.getRuntime().availableProcessors();
        long totalMem = 0;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager, memory counts as 0 and the level is 1.
        if (am != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            totalMem = info.totalMem;
        }
        long gb = 1024L * 1024L * 1024L;
        // For example, 8 cores with 5 GB gives 3, and 6 cores with 8 GB gives 2, because the upper
        // tiers need 8 cores.
        if (cores >= 8 && totalMem >= 6 * gb) {
            return 4;
        } else if (cores >= 8 && totalMem >= 4 * gb) {
            return 3;
        } else if (cores >= 4 && totalMem >= 2 * gb) {
            return 2;
        }
        return 1;
    }
}
