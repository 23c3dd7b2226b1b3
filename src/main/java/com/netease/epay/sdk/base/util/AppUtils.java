/*
 * Reads facts about the host app from the PackageManager and opens other apps by URI. Lookups that
 * fail give null, 0, "" or false instead of throwing.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

/**
 * What the host app says of itself.
 */
public class AppUtils {
    private static final String EPAY_APP_ID = "com.netease.epay";

    public static String getApplicationName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return String.valueOf(context.getPackageManager().getApplicationLabel(info));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shared by the two version getters; null when the package lookup throws.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 stands for an unknown version.
        return info == null ? 0 : info.versionCode;
    }

    /** Version code of an installed app, as text ("" when it is not installed). */
    public static String getAppVersionCode(String packageName, Context context) {
        try {
            // Any failure, chiefly the package not being found, gives "".
            return String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether the host is the wallet's own app. */
    public static boolean isEpayApp(Context context) {
        // Compares the exact package name, so a null context or any other package gives false.
        return context != null && EPAY_APP_ID.equals(context.getPackageName());
    }

    /** Whether the host is the SDK's own demo/test app. */
    public static boolean isEpaySDK(Context context) {
        // The test app's package is the wallet id followed by ".sdk".
        return context != null && (EPAY_APP_ID + ".sdk").equals(context.getPackageName());
    }

    /** Whether the host is a lite target app (one that runs the SDK without privacy prompt). */
    public static boolean isLiteTargetApp(Context context) {
        return false;
    }

    /** Opens another app by its scheme; false when no app takes it. */
    public static boolean openOuterApp(Context context, String scheme, boolean newTask) {
        try {
            // The scheme is a whole URI parsed as given; ACTION_VIEW lets any app registered for
            // it respond.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            // Needed when the context is not an Activity, because starting an activity from
            // another context requires a new task.
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Checking for a handler first turns the no-app case into false instead of an
            // ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
