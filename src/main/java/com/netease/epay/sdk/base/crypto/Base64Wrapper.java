/*
 * Encodes bytes as single-line Base64 (NO_WRAP) and decodes with DEFAULT flags; null encodes to
 * null and decodes to an empty array.
 */
package com.netease.epay.sdk.base.crypto;

import android.util.Base64;

public class Base64Wrapper {

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return text == null ? new byte[0] : Base64.decode(text, Base64.DEFAULT);
    }
}
