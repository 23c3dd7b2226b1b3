/*
 * Two constructors serve two reply kinds: the ticket form passes false for forceSms and preferSms,
 * while the flag form leaves ticket null.
 */
package com.netease.mpay.server.response;

/**
 * Answer of the mobile check in the login dialog: account flags, whether the agreement was accepted, and the ticket a one-pass check hands on.
 */
public class MobileCheckResult extends AccountInfo {
    public String ticket;
    public boolean agreementAccepted;

    /**
     * Only registered reaches AccountInfo here; both SMS flags are fixed to false.
     */
    public MobileCheckResult(String ticket, boolean agreementAccepted, boolean registered) {
        super(registered, false, false);
        this.ticket = ticket;
        this.agreementAccepted = agreementAccepted;
    }

    public MobileCheckResult(boolean registered, boolean forceSms, boolean preferSms, boolean agreementAccepted) {
        super(registered, forceSms, preferSms);
        this.agreementAccepted = agreementAccepted;
    }
}
