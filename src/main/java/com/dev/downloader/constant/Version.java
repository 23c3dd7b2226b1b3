/*
 * Defines the library version string and a User-Agent built from it and the device's Android
 * release.
 */
package com.dev.downloader.constant;

import android.os.Build;

public class Version {
    public static final String value = "3.4.0_beta3";
    public static final String UA = "Orbit/" + value + " (android " + Build.VERSION.RELEASE + ")";
}
