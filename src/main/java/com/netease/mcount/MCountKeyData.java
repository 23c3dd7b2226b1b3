/*
 * Wraps an appKey/appSecret pair as a CharSequence whose characters, length and subsequences come
 * from appKey, while toString gives the combined key from LogUtil2.makeKey. The three-argument
 * constructor only runs KeyChecker.check and stores no fields. The four-argument constructor
 * stores the keys and writes the sub app key and unique id into the AppConfig2 instance shared by
 * that key pair.
 */
package com.netease.mcount;

import com.netease.mcount.core.AppConfig2;
import com.netease.mcount.security.KeyChecker;
import com.netease.mcount.util.LogUtil2;

public class MCountKeyData implements CharSequence {
    private String appKey;
    private String appSecret;

    public MCountKeyData(String appKey, String appSecret, String checkStr) {
        KeyChecker.check(appKey, appSecret, checkStr);
    }

    public MCountKeyData(String appKey, String appSecret, String subAppKey, String appUniqueId) {
        this.appKey = appKey;
        this.appSecret = appSecret;

        // This writes to the same AppConfig2 instance that getInstance returns for this pair, so
        // every user of that pair sees the values.
        AppConfig2.getInstance(appKey, appSecret).keyDataSubAppKey = subAppKey;
        AppConfig2.getInstance(appKey, appSecret).keyDataAppUniqueId = appUniqueId;
    }

    @Override
    public char charAt(int i) {
        return appKey.charAt(i);
    }

    public String getAppKey() {
        return appKey;
    }

    @Override
    public int length() {
        return appKey.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return appKey.subSequence(start, end);
    }

    @Override
    public String toString() {
        return LogUtil2.makeKey(this.appKey, this.appSecret);
    }
}
