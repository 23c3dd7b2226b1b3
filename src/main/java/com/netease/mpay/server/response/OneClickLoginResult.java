/*
 * Plain fields filled from the one-pass verification reply; unlike RelatedAccounts,
 * relatedAccounts has no initial list, so it is null until the parser assigns one.
 */
package com.netease.mpay.server.response;

import java.util.ArrayList;

/**
 * Answer of the one-pass (one-click) mobile verification: the number, whether it is registered,
 * the ticket that continues the login, a guide text and the accounts related to the number.
 */
public class OneClickLoginResult extends BaseResponse {
    public String mobile;
    public boolean registered;
    public boolean agreed;
    public String ticket;
    public String guideText;
    public ArrayList<RelatedAccounts.RelatedAccount> relatedAccounts;
}
