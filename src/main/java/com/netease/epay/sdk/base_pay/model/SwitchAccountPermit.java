/*
 * The server's answer on account switching: two flags, a nonce and a text giving the reason it is
 * disabled.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * Whether the payer may switch to another pay account, and how.
 */
public class SwitchAccountPermit {
    public boolean switchable;
    public boolean smsUseable;
    public String nonce;
    public String disableReason;
}
