/*
 * Reads the active network from ConnectivityManager and names its kind as a short string.
 */
package com.netease.epay.brick.guard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of network the device is on, as text ("wifi", "4g", ... or "none").
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        // Only "none" counts as disconnected, so "unknown" after an error still reads as
        // connected.
        return !"none".equals(getNetworkState(context));
    }

    public static String getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No ConnectivityManager, no active network, or a network that isn't connected all
            // give "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Wi-Fi is checked before the subtype, so a Wi-Fi network is never classed by a mobile
            // generation.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // Any non-Wi-Fi network is classed by its subtype. A subtype that isn't listed,
            // including one on a non-mobile network, gives "mobile".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "2g";
                default:
                    return "mobile";
            }
        } catch (Exception e) {
            return "unknown";
        }
    }
}
