/*
 * Turns a stack trace into capped text plus a key, and measures heap use and overall CPU load from
 * /proc/stat for BlockMonitor reports.
 */
package com.netease.epay.brick.monitor;

import com.netease.epay.sdk.base.util.DigestUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class BlockStackHelper {

    private static final int LINE_COUNT_MAX = 20;

    public static BlockStackTraceInfo getBlockStackTraceInfo(int offset, StackTraceElement[] stackTrace) {
        if (stackTrace == null || stackTrace.length == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        String ourStack = null;
        // Frames run from the innermost call outward, so the bound length - offset drops the
        // offset outermost frames. With offset 7 and a 5-frame stack the loop never runs and the
        // text is empty.
        for (int j = 0; j < stackTrace.length - offset; j++) {
            if (stackTrace[j] == null) continue;
            String stack = stackTrace[j].toString();
            // The key is the digest of the first frame whose text starts with the checked package
            // prefix; it stays null when no frame matches.
            if (ourStack == null && stack.startsWith("com.netease.epay.sdk")) {
                ourStack = stack;
                String stackKey = DigestUtil.getMD5(ourStack);
                ourStack = stackKey;
            }
            builder.append(stack).append("\n");
            // The check runs after appending, so at most 22 frames (indices 0 to 21) are kept.
            if(j > LINE_COUNT_MAX) {
                break;
            }
        }
        return new BlockStackTraceInfo(builder.toString(), ourStack);
    }

    public static float getUsedMemoryRate() {
        Runtime runtime = Runtime.getRuntime();
        long usedMemorySize = runtime.totalMemory() - runtime.freeMemory();
        long totalMemorySize = runtime.maxMemory();
        // Fraction of the heap limit in use, e.g. total 64 MB, free 16 MB and max 256 MB give
        // 48/256 = 0.1875.
        return usedMemorySize / (float) totalMemorySize;
    }

    public static float getUsedCpuRate() {
        float useCpuRatio = 0.0f;
        Status status = getTotalCpuTime();
        float totalcputime1 = status.getTotalTime();
        float idletime1 = status.idletime;
        float usedTime1 = totalcputime1 - idletime1;

        try {
            // Blocks the calling thread for 360 ms between the two readings so the counters can
            // advance.
            Thread.sleep(360L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        status = getTotalCpuTime();
        float totalcputime2 = status.getTotalTime();
        float idletime2 = status.idletime;
        float usedTime2 = totalcputime2 - idletime2;

        if (totalcputime2 != 0 && totalcputime1 != 0) {
            // Busy delta over total delta, e.g. total 1000→1100 and idle 800→850 give
            // (250-200)/100 = 0.5. A zero total from a failed read leaves 0.
            useCpuRatio = (usedTime2 - usedTime1) / (totalcputime2 - totalcputime1);
        }
        return useCpuRatio;
    }


    /**
     * get total cpu time in /proc/stat
     */
    public static Status getTotalCpuTime() {
        Status status = new Status();
        String[] cpuInfos = new String[0];
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            // The aggregate first line has two spaces after its label, so splitting on one space
            // leaves an empty token at index 1 and the counters start at index 2.
            cpuInfos = load.split(" ");
        } catch (IOException e) {
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With fewer than 9 tokens, including after a read failure, every counter stays 0.
        if (cpuInfos.length < 9) {
            return status;
        }

        // A bad number leaves the later counters at 0 while earlier ones keep their parsed values.
        try {
            status.usertime = Long.parseLong(cpuInfos[2]);
            status.nicetime = Long.parseLong(cpuInfos[3]);
            status.systemtime = Long.parseLong(cpuInfos[4]);
            status.idletime = Long.parseLong(cpuInfos[5]);
            status.iowaittime = Long.parseLong(cpuInfos[6]);
            status.irqtime = Long.parseLong(cpuInfos[7]);
            status.softirqtime = Long.parseLong(cpuInfos[8]);
        } catch (NumberFormatException e) {
        }
        return status;
    }

    static class Status {
        public long usertime;
        public long nicetime;
        public long systemtime;
        public long idletime;
        public long iowaittime;
        public long irqtime;
        public long softirqtime;

        public long getTotalTime() {
            return (usertime + nicetime + systemtime + idletime + iowaittime + irqtime + softirqtime);
        }
    }
}
