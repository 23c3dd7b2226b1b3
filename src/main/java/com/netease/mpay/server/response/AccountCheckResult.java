/*
 * Adds the agreed flag to the three AccountInfo flags; the constructor passes those three to
 * AccountInfo unchanged.
 */
package com.netease.mpay.server.response;

/**
 * Answer of the account check on the bind page: account flags and whether the service rule was agreed.
 */
public class AccountCheckResult extends AccountInfo {
    public boolean agreed;

    public AccountCheckResult(boolean registered, boolean forceSms, boolean preferSms, boolean agreed) {
        super(registered, forceSms, preferSms);
        this.agreed = agreed;
    }
}
