/*
 * Adds the agreement flag and rule page to the AccountInfo flags; the constructor passes
 * registered, forceSms and preferSms to it unchanged.
 */
package com.netease.mpay.server.response;

/**
 * Answer of the second mobile check in the login dialog: account flags, whether the agreement was accepted and the service rule page.
 */
public class Mobile2CheckResult extends AccountInfo {
    public boolean agreementAccepted;
    public String serviceRuleUrl;

    public Mobile2CheckResult(boolean registered, boolean forceSms, boolean preferSms, boolean agreementAccepted, String serviceRuleUrl) {
        super(registered, forceSms, preferSms);
        this.agreementAccepted = agreementAccepted;
        this.serviceRuleUrl = serviceRuleUrl;
    }
}
