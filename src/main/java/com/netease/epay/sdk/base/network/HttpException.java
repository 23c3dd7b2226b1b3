/*
 * Marks an answer whose HTTP status is an error, carrying the message as an IOException.
 */
package com.netease.epay.sdk.base.network;

import java.io.IOException;

/**
 * A server answer with an HTTP error status.
 */
public class HttpException extends IOException {
    public HttpException(String message) {
        super(message);
    }
}
