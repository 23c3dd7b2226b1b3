/*
 * Holds one distinct sampled stack, its digest key and its sample count; collectCount starts at 1
 * because an instance is created on the first sample.
 */
package com.netease.epay.brick.monitor;

public class BlockStackTraceInfo {
    public int collectCount = 1;
    public String stackTrace;
    public String stackKey;

    public BlockStackTraceInfo(String stackTrace, String key) {
        this.stackTrace = stackTrace;
        this.stackKey = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlockStackTraceInfo that = (BlockStackTraceInfo) o;
        return collectCount == that.collectCount &&
                stackTrace.equals(that.stackTrace);
    }

    @Override
    public int hashCode() {
        return stackTrace.hashCode();
    }

    /**
     * Derived from the stack text only, so samples with identical text share one BlockMonitor
     * entry.
     */
    public String getMapKey() {
        return String.valueOf(hashCode());
    }
}
