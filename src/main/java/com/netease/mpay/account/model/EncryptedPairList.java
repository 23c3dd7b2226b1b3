/*
 * Persists a list of EncryptedPair values as indexed entries under key "0"; each element encrypts
 * and decrypts its own two strings.
 */
package com.netease.mpay.account.model;

import java.util.ArrayList;
import java.util.HashMap;

public class EncryptedPairList extends KeyedRecord {
    public ArrayList<EncryptedPair> items;

    @Override
    void writeTo(HashMap<String, String> keyed) {
        putList(keyed, "0", this.items, KeyedRecord.KeyKinds.INDEXED);
    }

    @Override
    void readFrom(HashMap<String, String> keyed, RecordFactory.ReadMode mode) {
        this.items = getList(keyed, "0", KeyedRecord.KeyKinds.INDEXED, new RecordFactory() {
            @Override
            public KeyedRecord create(ReadMode mode) {
                return createPair(mode);
            }

            // The read mode is not used; each element is a fresh EncryptedPair that its own
            // readFrom fills.
            public EncryptedPair createPair(ReadMode mode) {
                return new EncryptedPair();
            }
        }, mode);
    }
}
