/*
 * Receives a task's answer from Train: success gets the parsed result, and fall may take over
 * failures.
 */
package com.netease.epay.sdk.train;

import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * Result of a Train's task. fall() sees a failed answer first: true when it handled the failure,
 * false to leave it to the SDK's usual handling (a toast of the server's message).
 */
public abstract class IReceiver<T> {

    /** What else is known of a failure besides the server's answer. */
    public static class OtherCase {
    }

    /**
     * The default returns false, so every failure gets the SDK's usual handling unless a subclass
     * overrides it.
     */
    protected boolean fall(NewBaseResponse rsp, OtherCase otherCase) {
        return false;
    }

    protected abstract void success(T t);
}
