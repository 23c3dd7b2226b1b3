/*
 * Holds the ids a send-SMS answer returns for the verify call that follows.
 */
package com.netease.epay.sdk.base.model;

/**
 * Answer of a send-SMS request: what the later verify must name.
 */
public class SmsCode {
    public String chargeId;
    public String oriMerchSeq;
    public String attach;
}
