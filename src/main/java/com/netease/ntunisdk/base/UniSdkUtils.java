/*
 * Wraps Android logging behind a debug switch and gathers app and device facts for the SDK:
 * package and version, model, display size, device ids, and emulator and root hints. Ids the
 * system may not give are made once as random values and kept in one private SharedPreferences
 * file, so they last for the life of the install. traverseJSONObject2removeIP walks a JSON tree in
 * place and deletes every string that looks like an IPv4 or IPv6 address.
 */
package com.netease.ntunisdk.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Logging and device/app helpers of the UniSDK core. Debug logs print only when isDebug is set
 * (SdkBase.setDebugMode); errors and warnings always print.
 */
public final class UniSdkUtils {
    /**
     * Read on every d and i call; while it is false those calls cost only this check.
     */
    public static boolean isDebug = false;

    /**
     * One prefs file holds the "udid", "unisdk_deviceid" and "transid" keys.
     */
    private static final String PREFS = "UniSdkUtils";
    private static final Pattern IP_PATTERN =
            Pattern.compile("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b|\\b(?:[0-9a-fA-F]{1,4}:){2,7}[0-9a-fA-F]{1,4}\\b");

    private UniSdkUtils() {
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null msg into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static String getAppPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getAppVersionName(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // Returns the empty string, never null, both when the package has no version name and
            // when the lookup fails.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getMobileVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Android 6+ no longer gives apps the MAC address; the system answers this fixed value. */
    public static String getMacAddress(Context ctx) {
        return "02:00:00:00:00:00";
    }

    /** The IMEI needs a privileged permission since Android 10; without it there is none. */
    @SuppressLint("MissingPermission")
    public static String getMobileIMEI(Context ctx) {
        return "";
    }

    /** Device id: ANDROID_ID, or a random id kept in prefs when the system gives none. */
    @SuppressLint("HardwareIds")
    public static String getDeviceUDID(Context ctx) {
        String id = null;
        try {
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // fall through to the stored id
        }
        // A null, empty or this one fixed ANDROID_ID counts as no id, and the kept random "udid"
        // is used instead.
        if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id)) {
            id = storedId(ctx, "udid");
        }
        return id;
    }

    /** The UniSDK's own device id: made once per install and kept. */
    public static String getUnisdkDeviceId(Context ctx) {
        return storedId(ctx, "unisdk_deviceid");
    }

    /** Transaction id of this install: device id and the time of the first call, kept. */
    public static String getTransid(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String transid = sp.getString("transid", null);
        if (transid == null) {
            // Example: UDID "a1b2" on a first call at 123456 ms gives "a1b2_123456"; later calls
            // return this same string even if the UDID changes.
            transid = getDeviceUDID(ctx) + "_" + System.currentTimeMillis();
            sp.edit().putString("transid", transid).apply();
        }
        return transid;
    }

    /**
     * Shared by getDeviceUDID and getUnisdkDeviceId under different keys; a new id is a UUID
     * without its dashes, 32 hex chars. apply writes in the background, but the prefs return the
     * new value at once.
     */
    private static String storedId(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(key, id).apply();
        }
        return id;
    }

    public static boolean isEmulator(Context ctx) {
        // Any single one of these Build matches is enough to return true.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
    }

    public static boolean isDeviceRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String p : paths) {
            if (new File(p).exists()) {
                return true;
            }
        }
        // With no su binary or Superuser.apk present, the build still counts as rooted when its
        // tags hold "test-keys".
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /** {width, height} of the display in pixels. */
    public static int[] getDisplayPixels(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** Removes every string value that holds an IP address, in nested objects and arrays too. */
    public static void traverseJSONObject2removeIP(JSONObject obj) {
        if (obj == null) {
            return;
        }
        Iterator<String> keys = obj.keys();
        // Keys are gathered here and removed after the loop, so obj is never changed while its
        // keys iterator is running.
        java.util.List<String> drop = new java.util.ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            Object v = obj.opt(key);
            if (v instanceof JSONObject) {
                traverseJSONObject2removeIP((JSONObject) v);
            } else if (v instanceof JSONArray) {
                traverseJSONArray2removeIP((JSONArray) v);
            } else if (v instanceof String && IP_PATTERN.matcher((String) v).find()) {
                drop.add(key);
            }
        }
        for (String key : drop) {
            obj.remove(key);
        }
    }

    private static void traverseJSONArray2removeIP(JSONArray arr) {
        // Walks from the end, so removing index i shifts only entries already visited; going
        // forward would skip the element after each removal.
        for (int i = arr.length() - 1; i >= 0; i--) {
            Object e = arr.opt(i);
            if (e instanceof JSONObject) {
                traverseJSONObject2removeIP((JSONObject) e);
            } else if (e instanceof JSONArray) {
                traverseJSONArray2removeIP((JSONArray) e);
            } else if (e instanceof String && IP_PATTERN.matcher((String) e).find()) {
                arr.remove(i);
            }
        }
    }
}
