/*
 * Holds the saved account list with the last-used and default ids; the list is never null after
 * construction.
 */
package com.netease.mpay.account.model;

import java.util.ArrayList;

/**
 * The accounts saved on this device for one game, the last one used first.
 */
public class AccountList2 {
    public ArrayList<LoginAccount> accounts = new ArrayList<LoginAccount>();
    public String lastUserId;
    public String defaultAccountId;

    /** The user id of the account used last. */
    public String getRecentUserId() {
        return lastUserId;
    }

    public AccountList2() {
    }

    public AccountList2(ArrayList<LoginAccount> accounts, String lastUserId) {
        // A null list becomes empty, and the default account starts out as the last-used one.
        this.accounts = accounts != null ? accounts : new ArrayList<LoginAccount>();
        this.lastUserId = lastUserId;
        this.defaultAccountId = lastUserId;
    }
}
