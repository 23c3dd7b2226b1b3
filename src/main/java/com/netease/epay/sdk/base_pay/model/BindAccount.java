/*
 * Plain holder with one public field and no logic.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * The pay account a cashier in bind-account mode is to be bound to.
 */
public class BindAccount {
    public String toBindAccount;
}
