package com.netease.mpay.widget;

import com.netease.mpay.Logger2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of the SDK's stored records and encrypted request parameters: AES-CBC with
 * a key made from the given key bytes (SHA-256, first 16 bytes) and a random IV put in front of
 * the cipher text. decrypt gives null for data that is not this key's.
 */
public class CipherUtil2 {
    private static final int IV_LENGTH = 16;

    private static SecretKeySpec keySpec(byte[] key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key != null ? key : new byte[0]);
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (Exception e) {
            Logger2.logException(e);
            return null;
        }
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] encrypt(byte[] data, String key) {
        return encrypt(data, key != null ? key.getBytes(StandardCharsets.UTF_8) : null);
    }

    public static byte[] decrypt(byte[] data, String key) {
        return decrypt(data, key != null ? key.getBytes(StandardCharsets.UTF_8) : null);
    }
}
