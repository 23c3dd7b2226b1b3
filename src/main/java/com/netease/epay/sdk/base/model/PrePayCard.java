/*
 * Holds one prepaid card's fields as the server sends them; status and unavailableReason are plain
 * strings.
 */
package com.netease.epay.sdk.base.model;

/**
 * A prepaid card of the account; "BIND" cards can pay.
 */
public class PrePayCard {
    public String denominationDesc;
    public String balance;
    public String expireTime;
    public String status;
    public String precardDesc;
    public String unavailableReason;
}
