package com.netease.mpay.widget;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Small text helpers of the SDK.
 */
public class Base64Util {
    /** Whether the whole text matches the regular expression; false for a null text. */
    public static boolean matches(String regex, String text) {
        return text != null && Pattern.matches(regex, text);
    }

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Base64 on one line in the URL and file name safe alphabet, since the results also name
     * stored files; null for null.
     */
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static String encode(String text) {
        return text == null ? null : encode(text.getBytes(UTF_8));
    }

    /** Reads both Base64 alphabets (the service's and encode's); null for null. */
    public static byte[] decode(String text) {
        return text == null ? null : Base64.decode(text.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
    }

    public static byte[] decode(String text, int flags) {
        return text == null ? null : Base64.decode(text, flags);
    }

    /** The SHA-256 of the data. */
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
