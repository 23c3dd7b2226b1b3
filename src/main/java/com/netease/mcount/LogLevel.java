/*
 * Severity levels from DISABLED to INFO; isLevelEnabled compares their ordinals, so the
 * declaration order matters.
 */
package com.netease.mcount;

public enum LogLevel {
    DISABLED,
    FATAL,
    ERROR,
    WARNING,
    INFO,
}
