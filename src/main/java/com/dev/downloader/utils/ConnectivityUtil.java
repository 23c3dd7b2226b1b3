/*
 * Caches the system ConnectivityManager and answers whether any network, and an unmetered one, is
 * active. On API 21 and later, init also registers a callback for a request with no filters. Each
 * time a network becomes available, that callback calls NetworkTimeoutRetryUtil's recover, passing
 * true when the active network is unmetered. init must run before the two queries can consult the
 * system.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

public class ConnectivityUtil {

    private static final String TAG = ConnectivityUtil.class.getSimpleName();
    private static ConnectivityManager manager = null;

    public static void init(Context context) {
        // The null check means repeated init calls register only one network callback.
        if (null == manager) {
            manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= 21) {
                manager.registerNetworkCallback(
                        new NetworkRequest.Builder().build(),
                        new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(Network network) {
                                super.onAvailable(network);
                                LogUtil.i(TAG, "onAvailable: " + network + ", " + manager.isActiveNetworkMetered());
                                NetworkTimeoutRetryUtil.getInstance().recover(!manager.isActiveNetworkMetered());
                            }
                        }
                );
            }
        }
    }

    public static boolean isNetworkAvailable() {
        if (null != manager) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            return (info != null && info.isAvailable());
        }

        // Before init has run there is no manager, so the network is assumed available.
        return true;
    }

    public static boolean isWifiAvailable() {
        if (!isNetworkAvailable()) {
            return false;
        }

        if (null == manager) {
            return false;
        }

        // Unmetered is taken to mean Wi-Fi. Before init this returns false, even though
        // isNetworkAvailable returns true.
        return !manager.isActiveNetworkMetered();
    }
}
