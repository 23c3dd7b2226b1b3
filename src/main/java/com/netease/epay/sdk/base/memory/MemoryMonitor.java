/*
 * Takes a snapshot of device and heap memory as text and reports it later. getMemoryInfo stores
 * the latest text in the shared instance, and sentToSentry sends it through PacManHelper as an
 * NEPMemoryInfo event at level 1. sentToSentry does nothing until getMemoryInfo has run once, and
 * it sends the stored snapshot rather than taking a new one.
 */
package com.netease.epay.sdk.base.memory;

import android.app.ActivityManager;
import android.content.Context;

import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

/**
 * The device's memory at the start of a call, reported once the remote config has synced.
 */
public class MemoryMonitor {
    private static final MemoryMonitor INSTANCE = new MemoryMonitor();
    private String memoryInfo;

    public static MemoryMonitor getInstance() {
        return INSTANCE;
    }

    public String getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Without the service, the MemoryInfo fields keep their Java defaults, so the text reads
        // 0M and low=false.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        Runtime rt = Runtime.getRuntime();
        // Shifting right by 20 turns bytes into whole MB, rounding down: 3,500,000,000 bytes gives
        // 3337M. The heap part is used memory (total minus free) over the maximum.
        memoryInfo = "avail=" + (info.availMem >> 20) + "M, total=" + (info.totalMem >> 20) + "M, low=" + info.lowMemory
                + ", heap=" + ((rt.totalMemory() - rt.freeMemory()) >> 20) + "/" + (rt.maxMemory() >> 20) + "M";
        return memoryInfo;
    }

    public void sentToSentry() {
        if (memoryInfo == null) {
            return;
        }
        SWBuilder builder = new SWBuilder();
        builder.action("NEPMemoryInfo").errorDes(memoryInfo);
        builder.setLevel(1);
        PacManHelper.eat(builder.build());
    }
}
