/*
 * Declared in ascending order of thread count, so ordinal compares levels.
 */
package com.dev.downloader.constant;

/**
 * Thread count levels, from the fewest threads to the most.
 */
public enum ThreadMode {
    Low, Balance, Good, Performance
}
