/*
 * Adds replay-protection headers to an outgoing request: a timestamp in seconds, an optional
 * random nonce, and an HMAC-SHA256 signature over Crypto's signing source followed by those
 * values. The caller passes in the same headers map it will send. The server must rebuild the
 * source in the same order to check the signature.
 */
package com.netease.ntunisdk.base.utils;

import java.security.SecureRandom;
import java.util.Map;

/**
 * The interface-protection headers: a timestamp (and a nonce) join the signed source, so that a captured
 * request can't be replayed or changed.
 */
public final class ApiRequestUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    private ApiRequestUtil() {
    }

    /**
     * Adds X-Gas-Timestamp, with withNonce X-Gas-Nonce, and X-Client-Sign: HMAC-SHA256 with key over
     * method + path + body + timestamp (+ nonce).
     */
    public static void addSecureHeader(Map<String, String> headers, String key, String method, String url, String body,
                                       boolean withNonce) throws Exception {
        // Whole seconds, not milliseconds; the same string goes into the header and into the
        // signed source.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String src = Crypto.getSignSrc(method, url, body) + timestamp;
        headers.put("X-Gas-Timestamp", timestamp);
        if (withNonce) {
            byte[] bytes = new byte[8];
            RANDOM.nextBytes(bytes);
            StringBuilder nonce = new StringBuilder();
            for (byte b : bytes) {
                // Writes two lower-case hex digits per byte, so 8 bytes give a 16-character nonce.
                // Masking after the shift keeps negative bytes right: 0xA3 gives "a3".
                nonce.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            headers.put("X-Gas-Nonce", nonce.toString());
            // The nonce comes after the timestamp, so the source reads method, path and query,
            // body, timestamp, nonce.
            src += nonce;
        }
        headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(key, src));
    }
}
