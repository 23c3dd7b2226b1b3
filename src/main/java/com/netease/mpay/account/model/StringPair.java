/*
 * Persists one key and one value under the map keys "0" and "1".
 */
package com.netease.mpay.account.model;

import java.util.HashMap;

public class StringPair extends KeyedRecord {

    public String key;
    public String value;

    @Override
    void toMap(HashMap<String, String> target) {
        putString(target, "0", key);
        putString(target, "1", value);
    }

    @Override
    void fromMap(HashMap<String, String> src, RecordFactory.ReadMode readMode) {
        key = getString(src, "0");
        value = getString(src, "1");
    }
}
