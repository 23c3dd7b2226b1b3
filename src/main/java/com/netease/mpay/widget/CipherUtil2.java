/*
 * Encrypts and decrypts byte arrays with AES-CBC and PKCS5 padding. It also packs a data block
 * behind a file body and finds it again by a length field and a trailing mark. String keys go
 * through the byte-array methods as UTF-8.
 */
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
        // The first 16 bytes of the SHA-256 digest form a 128-bit AES key. A null key is hashed as
        // an empty array, so it still yields a key.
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
            // The output is the 16-byte IV followed by the cipher text, which padding rounds up to
            // a whole block: 5 data bytes give 16 bytes of cipher text and 32 bytes in all.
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
        // At least one cipher block must follow the IV, so input of 16 bytes or fewer gives null
        // before any cipher work.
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

    private static final byte[] TAIL_MAGIC = "NMPDATA1".getBytes(StandardCharsets.US_ASCII);

    /** A file body with data behind it: body, data, data length (4 bytes), an 8-byte mark. */
    public static byte[] appendData(byte[] body, byte[] data) {
        byte[] out = new byte[body.length + data.length + 4 + TAIL_MAGIC.length];
        System.arraycopy(body, 0, out, 0, body.length);
        System.arraycopy(data, 0, out, body.length, data.length);
        int p = body.length + data.length;
        // The length is stored big-endian, so 300 bytes of data give 00 00 01 2C.
        out[p] = (byte) (data.length >>> 24);
        out[p + 1] = (byte) (data.length >>> 16);
        out[p + 2] = (byte) (data.length >>> 8);
        out[p + 3] = (byte) data.length;
        System.arraycopy(TAIL_MAGIC, 0, out, p + 4, TAIL_MAGIC.length);
        return out;
    }

    /** The data appendData put behind a file body, or null when the file carries none. */
    public static byte[] extractData(byte[] buffer) {
        int tail = 4 + TAIL_MAGIC.length;
        if (buffer == null || buffer.length < tail) {
            return null;
        }
        for (int i = 0; i < TAIL_MAGIC.length; i++) {
            if (buffer[buffer.length - TAIL_MAGIC.length + i] != TAIL_MAGIC[i]) {
                return null;
            }
        }
        int p = buffer.length - tail;
        int length = ((buffer[p] & 0xff) << 24) | ((buffer[p + 1] & 0xff) << 16) | ((buffer[p + 2] & 0xff) << 8) | (buffer[p + 3] & 0xff);
        // A length with its top bit set reads as negative, and a length larger than the bytes
        // before the field would start before the buffer. Both give null.
        if (length < 0 || length > p) {
            return null;
        }
        // The data ends where the length field begins. In a 100-byte buffer with 20 bytes of data,
        // p is 88 and the data is bytes 68 to 87.
        return Arrays.copyOfRange(buffer, p - length, p);
    }

    public static byte[] encrypt(byte[] data, String key) {
        return encrypt(data, key != null ? key.getBytes(StandardCharsets.UTF_8) : null);
    }

    public static byte[] decrypt(byte[] data, String key) {
        return decrypt(data, key != null ? key.getBytes(StandardCharsets.UTF_8) : null);
    }
}
