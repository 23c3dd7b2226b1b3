/*
 * Encrypts UTF-8 text with AES in ECB mode with PKCS5 padding, under a key whose UTF-8 bytes must
 * number 16, 24 or 32. The result is the raw cipher bytes, or null on null input or on any
 * failure, which is logged and reported.
 */
package com.netease.epay.sdk.base.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of a text under a key of 16/24/32 characters.
 */
public class AES {

    public static byte[] encode(String text, String key) {
        if (text == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0160");
            return null;
        }
    }
}
