/*
 * Stores two strings in encrypted form. writeTo encrypts each one with CipherUtil and
 * Base64-encodes the result under keys "0" and "1", and readFrom reverses both steps. copy returns
 * a cloneRecord duplicate.
 */
package com.netease.mpay.account.model;

import android.text.TextUtils;

import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.CipherUtil;

import java.util.HashMap;

public class EncryptedPair extends CopyableRecord {

    public String first;
    public String second;

    public EncryptedPair copyState() {
        return (EncryptedPair) cloneRecord();
    }

    private String encode(String input) {
        // Turns the string into bytes with the platform default charset; decode builds the String
        // back the same way.
        return Base64Util.encode(CipherUtil.encrypt(input.getBytes(), 4));
    }

    private static String decode(String input) {
        // A null or empty stored value reads back as "" instead of being decrypted.
        return TextUtils.isEmpty(input) ? "" : new String(CipherUtil.decrypt(Base64Util.decode(input), 4));
    }

    @Override
    void writeTo(HashMap<String, String> keyed) {
        putString(keyed, "0", encode(this.first));
        putString(keyed, "1", encode(this.second));
    }

    @Override
    void readFrom(HashMap<String, String> keyed, RecordFactory.ReadMode mode) {
        this.first = decode(getString(keyed, "0"));
        this.second = decode(getString(keyed, "1"));
    }

    @Override
    public CopyableRecord copy() {
        return copyState();
    }
}
