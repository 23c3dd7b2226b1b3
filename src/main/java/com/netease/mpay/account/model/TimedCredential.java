/*
 * Holds a token with a name, a code and two time values, stored under keys "0" to "4"; an absent
 * time reads as 0.
 */
package com.netease.mpay.account.model;

import android.text.TextUtils;

import java.util.HashMap;

public class TimedCredential extends KeyedRecord {
    public String token;
    public String name;
    public String code;
    public long expireTime;
    public long maxTime;

    @Override
    void writeTo(HashMap<String, String> keyed) {
        putString(keyed, "0", this.token);
        putString(keyed, "1", this.name);
        putString(keyed, "2", this.code);
        putLong(keyed, "3", this.expireTime);
        putLong(keyed, "4", this.maxTime);
    }

    @Override
    void readFrom(HashMap<String, String> keyed, RecordFactory.ReadMode mode) {
        this.token = getString(keyed, "0");
        this.name = getString(keyed, "1");
        this.code = getString(keyed, "2");
        this.expireTime = getLong(keyed, "3", 0L);
        this.maxTime = getLong(keyed, "4", 0L);
    }

    public boolean isNotExpired() {
        // True when there is no valid credential, or when expireTime is at least maxTime. Example:
        // token "t", expireTime 100 and maxTime 50 give true, while expireTime 40 gives false.
        return !hasValidCredential() || expireTime >= maxTime;
    }

    public boolean hasValidCredential() {
        // Needs a non-empty token and an expireTime above 0.
        return !TextUtils.isEmpty(token) && expireTime > 0;
    }
}
