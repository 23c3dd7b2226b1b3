/*
 * Unchecked, so callers of UrlRequest.fetch need not declare it. The message is ApiError's "code:
 * message" text, and the error stays reachable through the error field.
 */
package com.netease.ntunisdk.core.model;

/** Thrown when a server call fails: no answer, a bad status or a body that can't be read. */
public class ApiCallException extends RuntimeException {
    public final ApiError error;

    public ApiCallException(ApiError error) {
        super(error.toString());
        this.error = error;
    }

    public ApiCallException(ApiError error, Throwable cause) {
        super(error.toString(), cause);
        this.error = error;
    }
}
