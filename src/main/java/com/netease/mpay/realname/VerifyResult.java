/*
 * Wraps the status number alone. RealnameBuilder's API always returns -2.
 */
package com.netease.mpay.realname;

/**
 * The realname add-on's answer to a verification: 1 verified now, 0 already verified, -1 not
 * verified, -2 no answer.
 */
public class VerifyResult {
    public final int status;

    public VerifyResult(int status) {
        this.status = status;
    }
}
