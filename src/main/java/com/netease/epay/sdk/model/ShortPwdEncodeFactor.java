/*
 * Holds six public int fields forming three start/end pairs, with no check on their range or
 * order.
 */
package com.netease.epay.sdk.model;

/**
 * Where the key of the short-password encryption is cut out of the session (sent at registration).
 */
public class ShortPwdEncodeFactor {
    public int wordStart;
    public int wordEnd;
    public int mStart;
    public int mEnd;
    public int nStart;
    public int nEnd;
}
