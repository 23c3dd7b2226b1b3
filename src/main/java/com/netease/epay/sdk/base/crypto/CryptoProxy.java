/*
 * Hands out one shared instance, so every flow's quit() reaches the same object; quit() itself has
 * no work here.
 */
package com.netease.epay.sdk.base.crypto;

/**
 * The crypto module of a call; quit() ends its session when the call's result has been handed back.
 * This build encrypts with the session key alone (DigestUtil), so there is no session to end.
 */
public class CryptoProxy {
    private static final CryptoProxy PROXY = new CryptoProxy();

    public static CryptoProxy getProxy() {
        return PROXY;
    }

    public void quit() {
    }
}
