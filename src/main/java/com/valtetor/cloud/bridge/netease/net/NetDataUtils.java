/*
 * Builds the client id, derives the AES key from it and encodes report metadata for APIUtils.
 * getClientId computes the id once and caches it, and getAesKey slices 16 characters from it.
 * getEncodeMetadata joins the fields with tabs, encrypts the result with AES/ECB/PKCS5Padding
 * under that key and Base64-encodes it. decrypt applies the same cipher in reverse with a given
 * key.
 */
package com.valtetor.cloud.bridge.netease.net;

import android.app.Application;
import android.text.TextUtils;

import com.valtetor.cloud.bridge.netease.util.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NetDataUtils {
    public static final String KEY = "AES_KEY_16_BYTES";
    private static boolean isFirst = true;
    private static String clientId;
    private static Application mApplication;

    public static void init(Application app) {
        mApplication = app;
    }

    /**
     * Returns lowercase hex, two characters per digest byte (byte 0x0A becomes "0a"), so the
     * result is always 32 characters; empty or null input returns "". The text is turned into
     * bytes with the platform default charset.
     */
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte aResult : result) {
                String temp = Integer.toHexString(aResult & 0xFF);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                sb.append(temp);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the device id, or a random UUID (36 characters) if none is known yet, and appends its
     * 32-character MD5 when shorter than 24, then keeps the first 24; for example a 16-character
     * id becomes itself plus the first 8 hex digits of its MD5. The result is cached, so an id
     * made before initReportData runs stays in use.
     */
    public static String getClientId() {
        if (isFirst) {
            String id = EventsReport.getDeviceId();
            if (id == null || id.isEmpty()) {
                id = UUID.randomUUID().toString();
            }
            if (id.length() < 24) {
                id += md5(id);
            }
            clientId = id.substring(0, 24);
            isFirst = false;
        }
        return clientId;
    }

    public static String getAesKey() {
        // Characters 3 to 18 of the 24-character id, 16 characters, which gives a 16-byte AES key
        // when they are ASCII.
        return getClientId().substring(3, 19);
    }

    public static String getEncodeMetadata(List<String> metaData) {
        // {data}	    str	类型AES加密的数据， 加密key由i算出来，计算方式为 取第4到19位。用的加密模式是AES/ECB/PKCS5PADDING
        if (metaData == null || metaData.isEmpty()) {
            return "";
        }
        StringBuffer dataBuffer = new StringBuffer();
        // Entries are joined with tabs and no trailing tab, and null becomes empty, so ["C1001",
        // null, "x"] becomes "C1001\t\tx".
        for (int i = 0; i < metaData.size(); i++) {
            if (i == metaData.size() - 1) {
                dataBuffer.append(metaData.get(i) == null ? "" : metaData.get(i));
            } else {
                dataBuffer.append((metaData.get(i) == null ? "" : metaData.get(i)) + "\t");
            }
        }
        Logger.d("--dataBuffer--" + dataBuffer);
        String encodeData = "";
        try {
            byte[] encrypt = encrypt(getAesKey(), dataBuffer.toString());
            // Base64.DEFAULT wraps lines and ends with a newline; if encryption throws, the empty
            // string is returned instead.
            encodeData = android.util.Base64.encodeToString(encrypt, android.util.Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d("--dataBuffer-encode--" + encodeData);
        return encodeData;
    }

    private static byte[] encrypt(String key, String in) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(in.getBytes("UTF-8"));
    }

    public static String decrypt(String encrypted) {
        return decrypt(KEY, encrypted);
    }

    /**
     * Reverses the encoding: Base64-decode, then AES/ECB/PKCS5Padding decryption, with the key
     * turned into bytes in the platform default charset; any failure returns null.
     */
    public static String decrypt(String key, String encrypted) {
        try {
            byte[] encryptedBytes = android.util.Base64.decode(encrypted.getBytes(), android.util.Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] original = cipher.doFinal(encryptedBytes);
            return new String(original, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
