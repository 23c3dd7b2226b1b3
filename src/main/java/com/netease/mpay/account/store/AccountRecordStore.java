/*
 * Reads and writes one AccountRecord under the "account_record" entry of the game's "config"
 * JsonPrefs file, the same file ConfigStore uses with other keys. A missing entry loads as a new
 * record.
 */
package com.netease.mpay.account.store;

import android.content.Context;

import com.netease.mpay.account.model.AccountRecord;

/**
 * Keeps the game's AccountRecord (a new one when none is kept).
 */
public class AccountRecordStore {
    private final JsonPrefs prefs;

    public AccountRecordStore(Context context, String gameId) {
        prefs = new JsonPrefs(context, gameId, "config");
    }

    public AccountRecord load() {
        AccountRecord record = prefs.read("account_record", AccountRecord.class);
        return record != null ? record : new AccountRecord();
    }

    public void save(AccountRecord record) {
        prefs.write("account_record", record);
    }
}
