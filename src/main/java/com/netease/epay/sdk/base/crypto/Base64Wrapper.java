package com.netease.epay.sdk.base.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Wrapper {

    public static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return text == null ? new byte[0] : Base64.decode(text, Base64.DEFAULT);
    }
}
