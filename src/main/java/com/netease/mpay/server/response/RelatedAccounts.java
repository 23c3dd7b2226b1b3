/*
 * Lists related accounts as RelatedAccount entries, each a username, account type and user id set
 * at construction. The accounts list starts empty, so code can add to it or iterate it without a
 * null check.
 */
package com.netease.mpay.server.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The accounts related to a mobile number, offered for choice before the login goes on, with the
 * ticket and guide text of that choice.
 */
public class RelatedAccounts extends BaseResponse {
    public static class RelatedAccount implements Serializable {
        public String username;
        public int accountType;
        public String userId;

        public RelatedAccount(String username, int accountType, String userId) {
            this.username = username;
            this.accountType = accountType;
            this.userId = userId;
        }
    }

    public String accountId;
    public String ticket;
    public String guide;
    public ArrayList<RelatedAccount> accounts = new ArrayList<RelatedAccount>();
}
