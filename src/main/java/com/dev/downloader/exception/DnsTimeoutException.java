/*
 * Being an UnknownHostException, it is caught wherever unresolved hosts are handled.
 */
package com.dev.downloader.exception;

import java.net.UnknownHostException;

/**
 * A host lookup that did not answer within the DNS timeout.
 */
public class DnsTimeoutException extends UnknownHostException {
    public DnsTimeoutException(String message) {
        super(message);
    }
}
