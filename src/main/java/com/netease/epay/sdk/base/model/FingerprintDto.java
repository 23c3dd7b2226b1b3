/*
 * Three server flags on fingerprint pay: may use it, may set it up, is turned on.
 */
package com.netease.epay.sdk.base.model;

/**
 * What the server allows of fingerprint pay for the account.
 */
public class FingerprintDto {
    public boolean isCanUseFingerprintPay;
    public boolean isCanSetFingerprintPay;
    public boolean isOpenFingerprintPay;
}
