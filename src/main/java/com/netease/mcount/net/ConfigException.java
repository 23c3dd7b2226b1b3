/*
 * Checked exception for a failed config fetch: HTTP errors, unreadable answers and answers the
 * server refuses.
 */
package com.netease.mcount.net;

/** The server config could not be fetched or read. */
public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
