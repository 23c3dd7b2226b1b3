/*
 * Tracks one account's extra-data time and a refresh flag that only rises.
 */
package com.netease.mpay.account.model;

/**
 * Per-account extra state: the service's last update time of the account's extra data, and
 * whether the user center still has to refresh it.
 */
public class AccountExtra {
    public long updateTime;
    public boolean pendingRefresh;

    /** A newer update time marks the account for a refresh. */
    public void setUpdateTime(long time) {
        // Equal or older times are ignored: at 100, setting 100 changes nothing, while setting 150
        // stores it and raises the flag.
        if (time > updateTime) {
            updateTime = time;
            pendingRefresh = true;
        }
    }

    /** The service has newer extra data (mailbox) than the account last fetched. */
    public boolean needsHistoryPrefetch() {
        return pendingRefresh;
    }
}
