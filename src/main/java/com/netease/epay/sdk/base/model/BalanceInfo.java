/*
 * Holds the balance fields as strings; amount is kept as text and not parsed here.
 */
package com.netease.epay.sdk.base.model;

/**
 * The balance shown on the wallet home: the amount, whether it can be used ("USEABLE") and the
 * hint shown when it cannot.
 */
public class BalanceInfo {
    public String amount;
    public String useable;
    public String msg;
}
