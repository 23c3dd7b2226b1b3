/*
 * Serialises the guest token list as one indexed list under field key "0" through KeyedRecord's
 * putList and getList. readFields replaces the whole list, building each entry as a new
 * TokenRecord and passing readMode on.
 */
package com.netease.mpay.data.model;

import com.netease.mpay.account.model.KeyedRecord;
import com.netease.mpay.account.model.RecordFactory;
import com.netease.mpay.account.model.TokenRecord;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The guest tokens of all games kept in the shared external file, one TokenRecord per game.
 */
public class TokenBundle extends KeyedRecord {
    /**
     * Starts empty, so a bundle that was never read writes an empty list.
     */
    public ArrayList<TokenRecord> tokens = new ArrayList<TokenRecord>();

    @Override
    protected void writeFields(HashMap<String, String> target) {
        putList(target, "0", tokens, KeyKinds.INDEXED);
    }

    @Override
    protected void readFields(HashMap<String, String> src, RecordFactory.ReadMode readMode) {
        tokens = getList(src, "0", KeyKinds.INDEXED, new RecordFactory<TokenRecord>() {
            @Override
            public TokenRecord create(ReadMode mode) {
                return new TokenRecord();
            }
        }, readMode);
    }
}
