/*
 * Being an IOException, it travels the same failure path as other network errors.
 */
package com.dev.downloader.exception;

import java.io.IOException;

/**
 * A request refused before sending because no usable network is available.
 */
public class NoNetworkException extends IOException {
    public NoNetworkException(String message) {
        super(message);
    }
}
