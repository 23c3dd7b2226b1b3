/*
 * Holds string fields and a LoginAccount. The constructor sets type, value and extra to empty
 * strings, while gameId and userId stay null.
 */
package com.netease.mpay.pay.fragment.model;

import com.netease.mpay.account.model.LoginAccount;

public class PayExtra {
    public static final PayExtra DEFAULT = new PayExtra();

    public String type;
    public String value;
    public String extra;
    public String gameId;
    public String userId;
    public LoginAccount style = LoginAccount.EMPTY;

    public PayExtra(){
        this.type = "";
        this.value = "";
        this.extra = "";
    }
}
