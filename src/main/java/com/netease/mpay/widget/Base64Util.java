package com.netease.mpay.widget;

import java.util.regex.Pattern;

/**
 * Small text helpers of the SDK.
 */
public class Base64Util {
    /** Whether the whole text matches the regular expression; false for a null text. */
    public static boolean matches(String regex, String text) {
        return text != null && Pattern.matches(regex, text);
    }
}
