/*
 * Pairs a string map with a tag and stores both flat in one keyed map, with the tag under the
 * empty key. matches compares a given tag and map with the stored ones, and treats two nulls as
 * equal.
 */
package com.netease.mpay.account.model;

import java.util.HashMap;
import java.util.Map;

public class KeyedParams extends KeyedRecord {
    public HashMap<String, String> params;
    public String tag;

    @Override
    void writeTo(HashMap<String, String> keyed) {
        putAll(keyed, this.params);
        // Written after the params, so a param with the empty key is overwritten by the tag.
        putString(keyed, "", this.tag);
    }

    @Override
    void readFrom(HashMap<String, String> keyed, RecordFactory.ReadMode mode) {
        this.tag = getString(keyed, "");
        this.params = copyMap(keyed);
        // The tag's entry is removed so that params holds only the other keys.
        this.params.remove("");
    }

    public boolean matches(String compareTag, HashMap<String, String> compareParams) {
        return equalStrings(compareTag, this.tag) && equalMaps(compareParams, this.params);
    }

    private boolean equalStrings(String str1, String str2) {
        if (str1 == null || str2 == null) {
            return str1 == str2;
        }
        return str1.equals(str2);
    }

    private boolean equalMaps(HashMap<String, String> map1, HashMap<String, String> map2) {
        if (map1 == null || map2 == null) {
            return map1 == map2;
        }
        // Example: {"a":"1"} against {"a":"1","b":"2"} fails here on size before any value is
        // compared.
        if (map1.size() != map2.size()) {
            return false;
        }
        for (Map.Entry<String, String> entry : map1.entrySet()) {
            // Values are compared with the same null-aware rule used for the tag.
            if (!equalStrings(entry.getValue(), map2.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
