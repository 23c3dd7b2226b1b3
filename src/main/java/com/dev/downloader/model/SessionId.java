/*
 * Random per-run id taken from a UUID.
 */
package com.dev.downloader.model;

import java.util.UUID;

/**
 * Id of one download job run, reported as the current session id.
 */
public class SessionId {
    private final String value;

    private SessionId(String value) {
        this.value = value;
    }

    public static SessionId newInstance() {
        // Dashes removed, leaving 32 hex characters.
        return new SessionId(UUID.randomUUID().toString().replace("-", ""));
    }

    public String value() {
        return value;
    }
}
