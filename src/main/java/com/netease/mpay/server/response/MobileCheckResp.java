package com.netease.mpay.server.response;

/**
 * Answer of the mobile check on the second mobile-entry page: account flags, whether the service rule was agreed and the rule page.
 */
public class MobileCheckResp extends AccountInfo {
    public boolean agreed;
    public String ruleUrl;

    public MobileCheckResp(boolean registered, boolean forceSms, boolean preferSms, boolean agreed, String ruleUrl) {
        super(registered, forceSms, preferSms);
        this.agreed = agreed;
        this.ruleUrl = ruleUrl;
    }
}
