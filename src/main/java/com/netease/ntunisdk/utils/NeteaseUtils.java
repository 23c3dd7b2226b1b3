/*
 * Static helpers: a class-presence check for the client log, trimming a URL to its origin, and
 * lower-case hex MD5 of raw bytes. The last two catch exceptions and return the input, or an empty
 * string, instead.
 */
package com.netease.ntunisdk.utils;

import com.netease.ntunisdk.core.others.Utils;

import java.net.URL;
import java.security.MessageDigest;

public final class NeteaseUtils {
    private NeteaseUtils() {
    }

    /** Whether the base SDK keeps the client log's transaction id (its ClientLog is in the build). */
    public static boolean isSupportNewClientLog() {
        return Utils.isClassInstalled("com.netease.ntunisdk.base.utils.clientlog.ClientLog");
    }

    /** The url reduced to scheme, host and port; the url itself when it can't be read. */
    public static String getTopLevelDomain(String url) {
        try {
            URL u = new URL(url);
            return u.getProtocol() + "://" + u.getHost() + (u.getPort() == -1 ? "" : ":" + u.getPort());
        } catch (Exception e) {
            return url;
        }
    }

    /** Lower-case hex MD5. */
    public static String stringMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
