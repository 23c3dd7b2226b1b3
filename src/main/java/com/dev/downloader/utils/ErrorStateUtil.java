/*
 * Maps an IOException to an ErrorState on the task.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.exception.DnsTimeoutException;
import com.dev.downloader.task.ItemTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Sets the finish state of a task from the exception of a failed request; a cancelled task keeps
 * its state.
 */
public class ErrorStateUtil {
    public static void setErrorCode(ItemTask task, IOException e) {
        // A task in state 12 keeps whatever finishState it already has.
        if (12 == task.state) {
            return;
        }
        // Checks run in this order and the first matching type wins. An exception of any other
        // kind, including a plain IOException, becomes LinkError.
        if (e instanceof DnsTimeoutException) {
            task.finishState = ErrorState.DnsTimeout;
        } else if (e instanceof UnknownHostException) {
            task.finishState = ErrorState.InvalidDomain;
        } else if (e instanceof SSLException) {
            task.finishState = ErrorState.CertificateError;
        } else if (e instanceof SocketTimeoutException) {
            task.finishState = ErrorState.ReadContentTimeout;
        } else {
            task.finishState = ErrorState.LinkError;
        }
    }
}
