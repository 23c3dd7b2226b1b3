/*
 * Builds a device identifier as the SHA-1 hex of the Android ID, or of the MAC address when that
 * ID is missing or equals one rejected constant, joined with the device model. It returns an empty
 * string when no source is usable or hashing fails.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class DeviceIdProvider {

    private String getModel() {
        return Build.MODEL;
    }

    private String sha1Hex(final String input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA").digest(input.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive, and toString(16) drops leading zeros, so the
            // text can be shorter than 40 hex digits.
            BigInteger hash = new BigInteger(1, digest);
            return hash.toString(16);
        } catch (Exception e) {
            return null;
        }
    }

    private String getFallbackDeviceId(Context context) {
        String mac = DeviceInfoCache.getMacAddress(context);
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        return "";
    }

    /**
     * 以AndroidId（不可用时用MAC）加机型计算SHA摘要，均不可用时返回空串
     */
    public String getDeviceId(Context context) {
        String scope = DeviceInfoCache.getAndroidId(context);
        if (TextUtils.isEmpty(scope) || "9774d56d682e549c".equalsIgnoreCase(scope)) {
            scope = getFallbackDeviceId(context);
        }

        if (TextUtils.isEmpty(scope)) {
            return "";
        }

        String deviceId = sha1Hex(scope + getModel());
        if (deviceId == null) {
            return "";
        }

        return deviceId;
    }
}
