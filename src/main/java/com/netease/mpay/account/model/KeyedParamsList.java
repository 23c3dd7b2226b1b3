/*
 * Stores a list of KeyedParams as indexed entries under key "0" and keeps the whole keyed map it
 * was read from. On write, the kept map is put back first and the list is written after it. Keys
 * written for the list therefore take precedence over same-named keys from the kept map.
 */
package com.netease.mpay.account.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 带参数的列表记录，包含多个KeyedParams对象。
 */
public class KeyedParamsList extends KeyedRecord {
    /**
     * 读取时的整张键值表。
     */
    public HashMap<String, String> params;

    /**
     * 参数项的列表。
     */
    public ArrayList<KeyedParams> entries = new ArrayList<>();

    @Override
    void writeTo(HashMap<String, String> keyed) {
        putAll(keyed, params);
        putList(keyed, "0", this.entries, KeyedRecord.KeyKinds.INDEXED);
    }

    @Override
    void readFrom(HashMap<String, String> keyed, RecordFactory.ReadMode mode) {
        this.entries = getList(keyed, "0", KeyedRecord.KeyKinds.INDEXED, new RecordFactory() {
            @Override
            public KeyedRecord create(ReadMode readMode) {
                return new KeyedParams();
            }
        }, mode);
        // params points at the map passed in, not a copy, so changes to either one show in both.
        this.params = keyed;
    }
}
