/*
 * Gathers static helpers used across the SDK pages: Base64 and SHA-256 over bytes, string slicing
 * and URL query parsing, and device and app facts. It also keeps a keyed registry of local
 * broadcast receivers and defines the account deletion broadcast that handleStatusChange sends and
 * parse reads back. Several helpers return null or an empty value for null input instead of
 * throwing.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Small text helpers of the SDK.
 */
public class Base64Util {
    /** Whether the whole text matches the regular expression; false for a null text. */
    public static boolean matches(String regex, String text) {
        return text != null && Pattern.matches(regex, text);
    }

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Base64 on one line in the URL and file name safe alphabet, since the results also name
     * stored files; null for null.
     */
    public static String encode(byte[] data) {
        // With these flags no line breaks are added and '-' and '_' replace '+' and '/'. The '='
        // padding is kept, since NO_PADDING is not set.
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static String encode(String text) {
        return text == null ? null : encode(text.getBytes(UTF_8));
    }

    /** Reads both Base64 alphabets (the service's and encode's); null for null. */
    public static byte[] decode(String text) {
        // URL-safe characters are mapped back to '+' and '/' first, so the DEFAULT decoder reads
        // either form. Malformed input still makes Base64.decode throw IllegalArgumentException.
        return text == null ? null : Base64.decode(text.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
    }

    public static byte[] decode(String text, int flags) {
        return text == null ? null : Base64.decode(text, flags);
    }

    /** The SHA-256 of the data. */
    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so the checked exception is rethrown
            // unchecked instead of being passed on to callers.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        // Uses a new SecureRandom on each call; a negative length fails when the array is
        // allocated.
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /** SharedPreferences.Editor.apply exists from API 9 on. */
    public static boolean isApplySupported() {
        return Build.VERSION.SDK_INT >= 9;
    }

    /**
     * The text between start and end: a null start reads from the beginning, a null end to the
     * end; a marker that is not found gives the whole text from or to that side.
     */
    public static String substringBetween(String text, String start, String end) {
        if (text == null) {
            return null;
        }
        int from = 0;
        if (start != null) {
            int i = text.indexOf(start);
            from = i < 0 ? 0 : i + start.length();
        }
        int to = text.length();
        if (end != null) {
            // The end marker is searched for only after the start marker, so an earlier occurrence
            // is ignored: "x]a[b]c" with "[" and "]" gives "b".
            int j = text.indexOf(end, from);
            to = j < 0 ? text.length() : j;
        }
        return text.substring(from, to);
    }

    public static String substring(String text, int start, int end) {
        return text.substring(start, end);
    }

    public static String substringFrom(String text, int start) {
        return text.substring(start);
    }

    /** Reads the whole stream as UTF-8 and closes it. */
    public static String readString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies up to 4096 bytes at a time until read reports the end with -1.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF_8);
        } finally {
            // The stream is closed even when reading fails, so the caller cannot reuse it
            // afterwards.
            in.close();
        }
    }

    /** Lower case, without surrounding spaces. */
    public static String normalize(String text) {
        // A null text gives the empty string, and Locale.US keeps the lowercasing independent of
        // the device language.
        return text == null ? "" : text.trim().toLowerCase(Locale.US);
    }

    /** The query parameters of a URL, decoded; an empty map when it has none. */
    public static Map<String, String> parseQuery(URL url) {
        Map<String, String> map = new HashMap<String, String>();
        String query = url.getQuery();
        if (query == null) {
            return map;
        }
        // Pairs are split on '&'. A pair without '=' becomes a key with an empty value, and a
        // repeated key keeps its last value, so "a=1&b&a=2" gives a "2" and b "". URLDecoder also
        // turns '+' into a space.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // A pair whose percent escapes cannot be decoded is stored undecoded instead of
                // failing the whole query.
                map.put(key, value);
            }
        }
        return map;
    }

    /** The device's maker and model, e.g. "Google Pixel 7". */
    public static String getDeviceName(Context context) {
        String model = Build.MODEL != null ? Build.MODEL : "";
        String maker = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        // The maker is left out when the model already starts with it, ignoring case. Maker "Abc"
        // with model "ABC 5" gives "ABC 5", and with model "M5" gives "Abc M5". trim drops the
        // space when either part is empty.
        return model.toLowerCase(Locale.US).startsWith(maker.toLowerCase(Locale.US)) ? model : (maker + " " + model).trim();
    }

    /** The screen size in pixels as "width*height". */
    public static String getResolution(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Uses the activity's current display metrics, so width and height follow the current
        // orientation.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /** The password a saved account login keeps: the text as typed. */
    public static String parsePassword(String password) {
        return password;
    }

    /** The login type that password belongs to: an account-and-password login (1). */
    public static int parseLoginType(String password) {
        return 1;
    }

    /** Receivers registered under a key, so the page can drop its own by the same key. */
    private static final Map<String, BroadcastReceiver> receivers = new HashMap<String, BroadcastReceiver>();

    /** Registers a local receiver for the action under key, replacing the one the key had. */
    public static synchronized void registerReceiver(Context context, String key, String action, BroadcastReceiver receiver) {
        // Any receiver already held under the key is unregistered first, so registering a key
        // again never leaves two receivers live.
        unregisterReceiver(context, key);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        receivers.put(key, receiver);
    }

    public static synchronized void unregisterReceiver(Context context, String key) {
        // An unknown key does nothing.
        BroadcastReceiver receiver = receivers.remove(key);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /** An account's deletion state as a status broadcast carries it. */
    public static class StatusInfo {
        public String userId;
        public boolean inDeletion;
        public boolean deleted;
    }

    public static StatusInfo parse(Intent intent) {
        StatusInfo info = new StatusInfo();
        // Reads the extras that handleStatusChange writes. Missing flags read as false and a
        // missing user id reads as null.
        info.userId = intent.getStringExtra("user_id");
        info.inDeletion = intent.getBooleanExtra("in_deletion", false);
        info.deleted = intent.getBooleanExtra("deleted", false);
        return info;
    }

    /** The game's name: the app's label. */
    public static String getGameName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        // Falls back to the empty string when the package manager gives no label.
        return label != null ? label.toString() : "";
    }

    /** The customer service contact the QR login page's default tips name. */
    public static String getCustomerService(Context context) {
        return context.getString(com.netease.mpay.R.string.netease_mpay__customer_service);
    }

    /** Local broadcast of an account's deletion state (login and account-list pages listen). */
    public static final String ACTION_ACCOUNT_DELETE_STATUS_CHANGED = "ACTION_ACCOUNT_DELETE_STATUS_CHANGED";

    /** Tells the listening pages that an account went into deletion or was deleted. */
    public static void handleStatusChange(Context context, String userId, boolean inDeletion, boolean deleted) {
        android.content.Intent intent = new android.content.Intent(ACTION_ACCOUNT_DELETE_STATUS_CHANGED);
        // These extra keys must match the ones parse reads.
        intent.putExtra("user_id", userId);
        intent.putExtra("in_deletion", inDeletion);
        intent.putExtra("deleted", deleted);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /** Opens the SDK's QR code scanner for the game's logged-in user. */
    public static void openScanner(Activity activity, String scannerData, String extraData) {
        com.netease.mpay.MpayApi.getInst().openQrCodeScanner(activity, scannerData, extraData, null, null);
    }

    /** A zone (calling code) of mainland China; no zone counts as the mainland. */
    public static boolean isMainland(String zoneCode) {
        return zoneCode == null || zoneCode.isEmpty() || "86".equals(zoneCode);
    }

    /** A zone outside mainland China, Hong Kong, Macao and Taiwan. */
    public static boolean isOversea(String zoneCode) {
        // "852", "853" and "886" count as neither mainland nor oversea. A null or empty zone is
        // mainland, so it is never oversea.
        return !isMainland(zoneCode) && !"852".equals(zoneCode) && !"853".equals(zoneCode) && !"886".equals(zoneCode);
    }
}
