/*
 * Holds the session id and three start/end index pairs as plain public fields, with no checks.
 */
package com.netease.epay.brick.crypto;

/**
 * The session the server registered this device under, and where in it the key of the
 * password/card encryption is cut out (DigestUtil.getAesKey).
 */
public class CryptoFactor {
    public String sessionId;
    public int wordStart;
    public int wordEnd;
    public int mStart;
    public int mEnd;
    public int nStart;
    public int nEnd;

    public CryptoFactor() {
    }
}
