/*
 * Reads a string from the SDK's shared preferences by passing the context, key and fallback
 * straight to SharedPreferencesUtil.readString.
 */
package com.netease.epay.sdk.ocr.util;

import android.content.Context;

import com.netease.epay.sdk.base.util.SharedPreferencesUtil;

/**
 * The OCR settings kept in the SDK's preferences (the newest downloaded licence's name).
 */
public class SpUtil {

    public static String readString(Context context, String key, String def) {
        return SharedPreferencesUtil.readString(context, key, def);
    }
}
