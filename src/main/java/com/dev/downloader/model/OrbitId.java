/*
 * Builds job ids from a session id plus a process-wide counter, unique within one run.
 */
package com.dev.downloader.model;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Id of a job sent to the CDN (X-Ntes-Orbit-ID) and in the reports: the session id and a running
 * number.
 */
public class OrbitId {
    private static final AtomicInteger counter = new AtomicInteger(0);
    private final String value;

    private OrbitId(String value) {
        this.value = value;
    }

    public static OrbitId newInstance(SessionId sessionId) {
        // The counter starts at 1, e.g. session "abc" gives "abc-1", then "abc-2" for the next
        // job.
        return new OrbitId(sessionId.value() + "-" + counter.incrementAndGet());
    }

    public String value() {
        return value;
    }
}
