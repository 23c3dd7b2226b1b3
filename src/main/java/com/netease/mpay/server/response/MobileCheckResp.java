/*
 * Extends MobileLoginInfo with two fields and no constructor, so the parser sets every value
 * directly after creation.
 */
package com.netease.mpay.server.response;

/**
 * Answer of the mobile check on the second mobile-entry page: what MobileLoginInfo says of the
 * number, whether the service rule was agreed and the rule page.
 */
public class MobileCheckResp extends MobileLoginInfo {
    public boolean agreed;
    public String ruleUrl;
}
