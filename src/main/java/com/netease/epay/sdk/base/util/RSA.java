/*
 * Encrypts a text under an RSA public key given as Base64 X.509 and returns the cipher bytes as
 * one-line Base64, or null for null input or any failure.
 */
package com.netease.epay.sdk.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS1) of a text under the server's public key (Base64 X.509), as Base64 text.
 */
public class RSA {

    public static String encode(String publicKeyBase64, String text) {
        if (publicKeyBase64 == null || text == null) {
            return null;
        }
        try {
            // The key text is Base64-decoded with default flags and parsed as an X.509 public key;
            // a malformed key throws and lands in the catch below.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyBase64, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The text goes in as UTF-8, and PKCS1 padding caps it at the key length minus 11
            // bytes, e.g. 245 bytes under a 2048-bit key; a longer text throws and returns null.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0162");
            return null;
        }
    }
}
