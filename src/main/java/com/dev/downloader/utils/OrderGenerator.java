/*
 * Gives out an ever-rising order number shared by the whole process.
 */
package com.dev.downloader.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Arrival order of requests and jobs.
 */
public class OrderGenerator {
    private static final AtomicInteger order = new AtomicInteger(0);

    public static int incrementAndGet() {
        // The update is atomic, so concurrent callers get distinct numbers; the first call returns
        // 1.
        return order.incrementAndGet();
    }
}
