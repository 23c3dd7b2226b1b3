/*
 * Turns a key number into key bytes, a fixed prefix followed by the number in decimal as UTF-8,
 * and passes them to CipherUtil2. Decrypting therefore needs the same number that encrypted.
 */
package com.netease.mpay.widget;

import java.nio.charset.StandardCharsets;

/**
 * Encryption of small stored values with one of the SDK's numbered keys (CipherUtil2's cipher).
 */
public class CipherUtil {
    public static byte[] encrypt(byte[] data, int keyId) {
        return CipherUtil2.encrypt(data, key(keyId));
    }

    public static byte[] decrypt(byte[] data, int keyId) {
        return CipherUtil2.decrypt(data, key(keyId));
    }

    private static byte[] key(int keyId) {
        return ("netease_mpay_key_" + keyId).getBytes(StandardCharsets.UTF_8);
    }
}
