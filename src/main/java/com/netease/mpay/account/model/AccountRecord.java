/*
 * A single flag that starts false on a new record.
 */
package com.netease.mpay.account.model;

/**
 * What this device keeps about a guest account's payments: whether a guest's payment has been
 * marked once (the checkstand sets it after a guest's order is paid or pending).
 */
public class AccountRecord {
    public boolean handled;
}
