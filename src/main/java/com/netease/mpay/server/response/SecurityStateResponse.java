/*
 * A single flag read through isVerified; it stays false unless the reply sets it.
 */
package com.netease.mpay.server.response;

/**
 * The security state of an account before a prepay: verified, or a password still to be set.
 */
public class SecurityStateResponse extends BaseResponse {
    public boolean verified;

    public boolean isVerified() {
        return verified;
    }
}
