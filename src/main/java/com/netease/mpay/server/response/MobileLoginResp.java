/*
 * Stores the agreement flag and hands registered and preferSms to AccountInfo, always passing
 * false for forceSms.
 */
package com.netease.mpay.server.response;

/**
 * Answer of the mobile check on the mobile-entry page: account flags and whether the service rule was agreed.
 */
public class MobileLoginResp extends AccountInfo {
    public boolean agreed;

    public MobileLoginResp(boolean agreed, boolean registered, boolean preferSms) {
        super(registered, false, preferSms);
        this.agreed = agreed;
    }
}
