/*
 * Answer of a card's sign query: its quick-pay id once signed, or the bank scheme to sign with.
 */
package com.netease.epay.sdk.base_card.model;

/**
 * Answer of a card's sign query: its quick-pay id once signed, or the bank scheme to sign with.
 */
public class QueryCardInfo {
    public String quickPayId;
    public String bankScheme;
    public boolean isSignSuccess;
}
