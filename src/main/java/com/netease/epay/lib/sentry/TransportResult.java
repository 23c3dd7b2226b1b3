/*
 * An immutable outcome, built only through the static factories.
 */
package com.netease.epay.lib.sentry;

/**
 * Outcome of sending an envelope: success, or an error with the HTTP code (negative: not sent).
 */
public class TransportResult {
    private final boolean success;
    private final int responseCode;

    private TransportResult(boolean success, int responseCode) {
        this.success = success;
        this.responseCode = responseCode;
    }

    public static TransportResult success() {
        // Success also carries -1, so check isSuccess before reading the code; error() without a
        // code gives -1 too.
        return new TransportResult(true, -1);
    }

    public static TransportResult error() {
        return error(-1);
    }

    public static TransportResult error(int responseCode) {
        return new TransportResult(false, responseCode);
    }

    public boolean isSuccess() {
        return success;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
