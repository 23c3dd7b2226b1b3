/*
 * Implementations receive either the token through success or the failure's code and message
 * through fall.
 */
package com.netease.epay.sdk.pay.train;

/**
 * Answer of posting a pay message to a bank's app gateway: the token it redirected with, or a
 * failure (code and message, null when there are none).
 */
public interface BankAppReceiver {
    void success(String token);

    void fall(String code, String msg);
}
