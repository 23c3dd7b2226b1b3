/*
 * Base64-encodes bytes as one line with no breaks, and passes null through as null.
 */
package com.netease.epay.sdk.base.util;

import android.util.Base64;

public class SdkBase64 {

    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
