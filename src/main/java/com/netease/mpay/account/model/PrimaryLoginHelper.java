/*
 * Adds the login response's user name to the account's extras map under "username", and reads it
 * back only for type-1 logins.
 */
package com.netease.mpay.account.model;

import android.text.TextUtils;

import com.netease.mpay.server.response.LoginResp;

import java.util.HashMap;

/**
 * Extras of an account/password login (type 1): the user name the service gave it.
 */
public class PrimaryLoginHelper extends AccountInfoMapper {

    @Override
    protected HashMap<String, String> mapResponse(LoginResp resp) {
        HashMap<String, String> rv = super.mapResponse(resp);
        // A null or empty name is left out, so the key stays absent.
        if (!TextUtils.isEmpty(resp.userName)) {
            rv.put("username", resp.userName);
        }
        return rv;
    }

    static public String getUsername(LoginAccount account) {
        // setUsername writes the name for any login type, but this method reads it back only for
        // type 1.
        if (matchesLoginType(account, 1) && account.extras != null) {
            return account.extras.get("username");
        } else {
            return null;
        }
    }

    static public void setUsername(LoginAccount account, String username) {
        if (account == null) {
            return;
        }

        // The extras map is created on first use; a null username is stored as a null value.
        if (account.extras == null) {
            account.extras = new HashMap<>();
        }
        account.extras.put("username", username);
    }
}
