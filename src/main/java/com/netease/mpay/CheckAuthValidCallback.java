/*
 * Declares a single callback that reports a validity flag together with a numeric code.
 */
package com.netease.mpay;

/** Whether a third-party authorization is still valid; code tells why not. */
public interface CheckAuthValidCallback {
    void isAuthValid(int code, boolean valid);
}
