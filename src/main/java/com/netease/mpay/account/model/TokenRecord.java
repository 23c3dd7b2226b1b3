/*
 * Holds a token secret and a token id, which writeTo and readFrom move through the keyed string
 * map with putString and getString, both using the empty key.
 */
package com.netease.mpay.account.model;

import java.util.HashMap;

public class TokenRecord extends KeyedRecord {

    public String tokenSecret;
    public String tokenId;


    @Override
    void writeTo(HashMap<String, String> keyed) {
        putString(keyed, "", this.tokenSecret);
        putString(keyed, "", this.tokenId);
    }

    @Override
    void readFrom(HashMap<String, String> keyed, RecordFactory.ReadMode mode) {
        this.tokenSecret = getString(keyed, "");
        this.tokenId = getString(keyed, "");
    }
}
