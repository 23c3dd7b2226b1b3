/*
 * Derives a 16-character AES key from the session's CryptoFactor and encrypts text under it.
 * getAesKey hashes slices of the session id, AES.encode encrypts the text, and SdkBase64 encodes
 * the bytes. Passwords are first reduced to their MD5 hex before going through that path.
 */
package com.netease.epay.sdk.base.util;

import android.text.TextUtils;

import com.netease.epay.brick.crypto.CryptoFactor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Digests, and the encryption of passwords and card numbers under the key of the session the
 * server registered (CryptoFactor).
 */
public class DigestUtil {

    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte give 32 characters for the 16-byte digest.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0161");
            return null;
        }
    }

    /**
     * The 16-character key: the MD5 of the session id's slices [wordStart,wordEnd), [mStart,mEnd)
     * and [nStart,nEnd), or of the whole session id when the slices don't fit it.
     */
    public static String getAesKey(CryptoFactor factor) {
        if (factor == null || TextUtils.isEmpty(factor.sessionId)) {
            return null;
        }
        String s = factor.sessionId;
        String seed;
        // All three slices must lie inside the id, and the first must be non-empty; otherwise the
        // whole id is hashed.
        if (fits(s, factor.wordStart, factor.wordEnd) && fits(s, factor.mStart, factor.mEnd) && fits(s, factor.nStart, factor.nEnd)
                && factor.wordEnd > factor.wordStart) {
            seed = s.substring(factor.wordStart, factor.wordEnd) + s.substring(factor.mStart, factor.mEnd)
                    + s.substring(factor.nStart, factor.nEnd);
        } else {
            seed = s;
        }
        // The first 16 hex characters become 16 UTF-8 bytes, so AES runs with a 128-bit key.
        // Example: id "abcdefgh" with slices [0,2), [4,6) and [6,8) hashes "ab" + "ef" + "gh" =
        // "abefgh".
        return getMD5(seed).substring(0, 16);
    }

    private static boolean fits(String s, int start, int end) {
        // An empty slice (end equal to start) passes this check; only getAesKey's extra test
        // requires the first slice to be non-empty.
        return start >= 0 && end >= start && end <= s.length();
    }

    public static String aesEncode(String text, CryptoFactor factor) {
        return SdkBase64.encode(AES.encode(text, getAesKey(factor)));
    }

    /** A payment password: its MD5, encrypted under the session key. */
    public static String encode(String password, CryptoFactor factor) {
        // Because the password is hashed first, what gets encrypted is its 32-character MD5 hex,
        // never the password text itself.
        return aesEncode(getMD5(password), factor);
    }
}
