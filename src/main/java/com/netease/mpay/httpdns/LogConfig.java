/*
 * Immutable holder of the single logging level that HttpDnsLog reads.
 */
package com.netease.mpay.httpdns;

public final class LogConfig {
    public final int level;

    public LogConfig(int level) {
        this.level = level;
    }
}
