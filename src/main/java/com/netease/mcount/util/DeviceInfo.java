/*
 * Gathers device and app facts for requests and events: a stable device id, the OS release, the
 * connection type and the app's version name and code. The lookups of the id, the network and the
 * package info each catch their own failure, log it and fall back instead of throwing.
 */
package com.netease.mcount.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceInfo {

    /** ANDROID_ID, or a random id kept in the SDK's preferences when the device gives none. */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogUtil2.logException(e);
        }
        if (!TextUtils.isEmpty(id)) return id;
        // The random id is made once and stored, so later calls return the same value until the
        // app's data is cleared.
        SharedPreferences prefs = context.getSharedPreferences("mcount_device", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, and the in-memory preferences already hold the new
            // id for the next call.
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /** "wifi", "mobile", another type's name in lower case, or "none" without a connection. */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, reports "none"; an exception in
            // this lookup reports "unknown".
            if (info == null || !info.isConnected()) return "none";
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                default:
                    return info.getTypeName().toLowerCase();
            }
        } catch (Exception e) {
            LogUtil2.logException(e);
            return "unknown";
        }
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /** The app's version code. */
    public static String getGv(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /**
     * Used by both version getters; when the package cannot be read, they return "" instead of
     * null.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtil2.logException(e);
            return null;
        }
    }
}
