/*
 * Immutable record of a transport failure. It can be built only through the static factories,
 * because the constructor is private; each factory fixes the code and message for one kind of
 * failure.
 */
package com.netease.glfacedetect.http.result;

/** A request that got no answer from the server: what went wrong, as a code and a message. */
public class GLCommError {
    /**
     * Transport codes are negative so they stay apart from HTTP statuses, which http_not_ok uses
     * unchanged as the code; for example, 503 stays 503.
     */
    public static final int CODE_URL_MALFORMED = -1;
    public static final int CODE_NETWORK = -2;
    public static final int CODE_TIMEOUT = -3;

    public final int code;
    public final String message;
    public final Throwable cause;

    private GLCommError(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public static GLCommError url_malformed(Throwable cause) {
        return new GLCommError(CODE_URL_MALFORMED, "url malformed", cause);
    }

    /** The HTTP status itself is the code. */
    public static GLCommError http_not_ok(int status) {
        return new GLCommError(status, "http status " + status, null);
    }

    public static GLCommError network(Throwable cause) {
        // The message embeds the cause's toString(); a null cause gives "network error: null".
        return new GLCommError(CODE_NETWORK, "network error: " + cause, cause);
    }

    public static GLCommError timeout(Throwable cause) {
        return new GLCommError(CODE_TIMEOUT, "timeout", cause);
    }
}
