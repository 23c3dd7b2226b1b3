/*
 * Unchecked, so store calls need not declare it; callers must catch it themselves.
 */
package com.netease.mpay.exception;

/**
 * A store outside the app (external file, media) could not be read or written.
 */
public class StoreException extends RuntimeException {
    public StoreException(String message) {
        super(message);
    }
}
