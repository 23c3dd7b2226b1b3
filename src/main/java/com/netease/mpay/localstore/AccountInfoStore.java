/*
 * Keeps one device account per store name in a private preferences file, under account_id and
 * account_token. The id decides presence: without it getAccountInfo returns null, while a missing
 * token only leaves accountToken null.
 */
package com.netease.mpay.localstore;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mpay.data.model.AccountInfo;

/**
 * The device account of one store, in the app's private preferences.
 */
public class AccountInfoStore {
    private final SharedPreferences prefs;

    public AccountInfoStore(Context context, String storeName) {
        prefs = context.getApplicationContext().getSharedPreferences("netease_mpay_account_" + storeName, Context.MODE_PRIVATE);
    }

    /** The saved device account, or null. */
    public AccountInfo getAccountInfo() {
        String id = prefs.getString("account_id", null);
        if (id == null) {
            return null;
        }
        AccountInfo info = new AccountInfo();
        info.accountId = id;
        info.accountToken = prefs.getString("account_token", null);
        return info;
    }

    public void saveAccountInfo(AccountInfo info) {
        // Writes both keys in one edit, applied asynchronously; info must not be null.
        prefs.edit().putString("account_id", info.accountId).putString("account_token", info.accountToken).apply();
    }
}
