/*
 * Stores an account id and a list of ExLoginInfo entries as a two-key string map, with the list
 * kept as a JSON array under "1". copy gives a record whose list is a new ArrayList, so adding or
 * removing entries does not touch the source, though the entries themselves are shared.
 */
package com.netease.mpay.account.model;

import com.netease.mpay.login.account.ExLoginDataUtil;
import com.netease.mpay.login.account.ExLoginInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountList extends CopyableRecord {

    public String accountId = null;
    public List<ExLoginInfo> accounts = new ArrayList<ExLoginInfo>();

    @Override
    void toMap(HashMap<String, String> target) {
        putString(target, "0", accountId);
        putJsonArray(target, "1", ExLoginDataUtil.toJsonArray(accounts));
    }

    @Override
    void fromMap(HashMap<String, String> src, RecordFactory.ReadMode readMode) {
        accountId = optString(src, "0", (String)null);
        // A missing "1" key is parsed from an empty JSON array instead of failing.
        accounts = ExLoginDataUtil.parseAccountList(optJsonArray(src, "1", new JSONArray()));
    }

    @Override
    public CopyableRecord copy() {
        AccountList result = (AccountList)super.cloneRecord();
        if (result != null) {
            if (accounts != null) {
                result.accounts = new ArrayList<ExLoginInfo>(accounts);
            }
        }
        return result;
    }
}
