/*
 * Same shape as the other second mobile check answers: the three account flags go to AccountInfo,
 * and only the rule fields are stored here.
 */
package com.netease.mpay.server.response;

/**
 * Answer of the second mobile check on the role-bind login dialog: account flags, whether the rule was agreed and the rule page.
 */
public class Mobile2LoginResponse extends AccountInfo {
    public boolean agreedRule;
    public String ruleUrl;

    public Mobile2LoginResponse(boolean registered, boolean forceSms, boolean preferSms, boolean agreedRule, String ruleUrl) {
        super(registered, forceSms, preferSms);
        this.agreedRule = agreedRule;
        this.ruleUrl = ruleUrl;
    }
}
