/*
 * Mirrors MobileCheckResult: one constructor takes the mobile number and fixes both SMS flags to
 * false; the other takes all three flags and leaves mobile null.
 */
package com.netease.mpay.server.response;

/**
 * Answer of the mobile check on the role-bind login dialog: account flags and whether the service rule was agreed.
 */
public class MobileLoginResponse extends AccountInfo {
    /**
     * Set only by the first constructor.
     */
    public String mobile;
    public boolean agreedServiceRule;

    public MobileLoginResponse(String mobile, boolean agreedServiceRule, boolean registered) {
        super(registered, false, false);
        this.mobile = mobile;
        this.agreedServiceRule = agreedServiceRule;
    }

    public MobileLoginResponse(boolean registered, boolean forceSms, boolean preferSms, boolean agreedServiceRule) {
        super(registered, forceSms, preferSms);
        this.agreedServiceRule = agreedServiceRule;
    }
}
