/*
 * The server's flags on upgrading versus signing, with a text for the unsupported case.
 */
package com.netease.epay.sdk.card.model;


/**
 * Answer on whether a card of the bank may upgrade the identity or only be signed.
 */
public class UpgradeIdentityData {
    public boolean isAllowUpgrade;
    public boolean isAllowSign;
    public String unSupportDesc;
}
