/*
 * Checks by pattern alone, without decoding, whether a text is standard Base64.
 */
package com.netease.ntunisdk.base.utils;

import java.util.regex.Pattern;

public final class StrUtil {
    /**
     * Whole groups of four characters, with an optional last group padded by "==" or "="; "QUI="
     * matches and "QUI" does not.
     */
    private static final Pattern BASE64 = Pattern.compile("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");

    private StrUtil() {
    }

    /** Whether the text is standard Base64 (line breaks allowed); an empty text is not. */
    public static boolean isBase64(String text) {
        if (text == null) {
            return false;
        }
        // Only CR and LF are removed, so "QUJD\nRA==" passes while text with spaces still fails.
        String compact = text.replaceAll("[\\r\\n]", "");
        // The pattern by itself matches "", hence the explicit empty check.
        return !compact.isEmpty() && BASE64.matcher(compact).matches();
    }
}
