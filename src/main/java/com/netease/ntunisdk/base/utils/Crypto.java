/*
 * Builds and signs request sources. getSignSrc joins the upper-cased method, the url's path and
 * raw query, and the body. hmacSHA256Signature keys HMAC-SHA256 with the UTF-8 bytes of the key
 * and returns the digest as lower-case hex. ApiRequestUtil chains the two.
 */
package com.netease.ntunisdk.base.utils;

import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Request signing: HMAC-SHA256 (lower-case hex) over method + path and query + body. */
public final class Crypto {
    private Crypto() {
    }

    public static String hmacSHA256Signature(String key, String src) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        byte[] digest = mac.doFinal(src.getBytes("UTF-8"));
        // A 32-byte digest gives 64 hex characters.
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /** method (upper case) + the url's path and query + body. */
    public static String getSignSrc(String method, String url, String body) throws Exception {
        // A malformed url throws here and the exception reaches the caller; scheme, host, port and
        // fragment never enter the source.
        URL u = new URL(url);
        StringBuilder src = new StringBuilder(method == null ? "" : method.toUpperCase());
        src.append(u.getPath());
        if (u.getQuery() != null) {
            src.append('?').append(u.getQuery());
        }
        if (body != null) {
            src.append(body);
        }
        return src.toString();
    }
}
