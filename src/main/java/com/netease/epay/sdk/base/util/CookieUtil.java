/*
 * Writes, reads and clears WebView cookies through CookieManager, using H5C_DOMAIN when no domain
 * is given. Each method does nothing when the manager can't be obtained.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

/**
 * Cookies of the SDK's web pages (WebView CookieManager).
 */
public class CookieUtil {
    private static final String H5C_DOMAIN = ".wallet.example";

    /**
     * getInstance can throw when the WebView can't be loaded; catching Throwable turns that into
     * null so callers skip their work.
     */
    private static CookieManager manager() {
        try {
            return CookieManager.getInstance();
        } catch (Throwable e) {
            return null;
        }
    }

    public static void setCookie(Context context, String domain, String name, String value) {
        CookieManager cm = manager();
        if (cm == null || TextUtils.isEmpty(name)) {
            return;
        }
        // Example: an empty domain with name "t" and value "1" sets "t=1" on H5C_DOMAIN. An empty
        // name is ignored.
        cm.setCookie(TextUtils.isEmpty(domain) ? H5C_DOMAIN : domain, name + "=" + value);
    }

    /** Value of the named cookie on the URS domain, or null. */
    public static String readNTESCookie(Context context, String name) {
        CookieManager cm = manager();
        if (cm == null || TextUtils.isEmpty(name)) {
            return null;
        }
        String all = cm.getCookie(com.netease.epay.sdk.base.core.SdkConfig.getUrl());
        if (all == null) {
            return null;
        }
        // The cookie string reads like "a=1; b=2". For name "b", the part "b=2" matches and "2" is
        // returned. Matching on the name plus "=" keeps "bb=3" from matching "b".
        for (String part : all.split(";")) {
            String p = part.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1);
            }
        }
        return null;
    }

    public static void clearCookie(Context context) {
        CookieManager cm = manager();
        if (cm != null) {
            // Removes every cookie, not only the SDK's; the null callback means completion is not
            // awaited.
            cm.removeAllCookies(null);
        }
    }

    public static void clearH5cCookie() {
        CookieManager cm = manager();
        if (cm != null) {
            // An empty value with Max-Age=0 expires the cookie at once.
            cm.setCookie(H5C_DOMAIN, "h5cToken=; Max-Age=0");
        }
    }
}
