/*
 * Static helpers that read device facts from Build and app facts from the Application stored by
 * init. Until init runs, the app getters return "" or 0 instead of failing.
 */
package com.valtetor.cloud.bridge.netease.util;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

/** Device and app facts for the event reports; the app ones need init(Application) first. */
public class Tools {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAppPackageName() {
        return application == null ? "" : application.getPackageName();
    }

    public static String getAppVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Any PackageManager failure, such as the name not being found, is swallowed and becomes null.
     * The version getters then fall back to "" and 0.
     */
    private static PackageInfo packageInfo() {
        if (application == null) return null;
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
