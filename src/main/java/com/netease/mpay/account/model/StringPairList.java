/*
 * Stores a list of StringPair records under key "0" through putList and getList. The factory given
 * to getList makes a new StringPair for each element read, so items holds StringPair objects.
 */
package com.netease.mpay.account.model;

import java.util.ArrayList;
import java.util.HashMap;

public class StringPairList extends KeyedRecord {
    public ArrayList<StringPair> items;

    @Override
    void toMap(HashMap<String, String> target) {
        putList(target, "0", items, KeyKinds.DEFAULT);
    }

    @Override
    void fromMap(HashMap<String, String> src, RecordFactory.ReadMode readMode) {
        items = getList(src, "0", KeyKinds.DEFAULT, new RecordFactory() {
            @Override
            public KeyedRecord create(RecordFactory.ReadMode readMode) {
                return new StringPair();
            }
        }, readMode);
    }

}
