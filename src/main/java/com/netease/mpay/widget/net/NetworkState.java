/*
 * Reads connectivity through whichever activity ActivityTracker reports as current, so the answers
 * depend on the SDK having an activity. With none, isAvailable assumes the device is online while
 * getNetworkType reports "none". getServerTimeMillis makes a blocking HEAD request to the service.
 * intercept uses isAvailable to cut web requests short while offline.
 */
package com.netease.mpay.widget.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebResourceResponse;

import com.netease.mpay.Logger2;
import com.netease.mpay.ServerUrls;
import com.netease.mpay.widget.ActivityTracker;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network facts for the SDK: whether a network is up (read through the SDK's current activity),
 * its type, and the service's clock.
 */
public class NetworkState {
    private static final NetworkState INSTANCE = new NetworkState();

    public static NetworkState getInstance() {
        return INSTANCE;
    }

    /**
     * Null when no activity is current, the service is missing, or there is no active network.
     */
    private static NetworkInfo activeNetwork() {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /** True unless the SDK knows the device is offline. */
    public static boolean isAvailable() {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        NetworkInfo info = activeNetwork();
        // For example, with no current activity the answer is true, since being offline cannot be
        // known. With a current activity but no active network, the answer is false.
        return info != null ? info.isConnected() : activity == null;
    }

    /** "wifi", "mobile", another type name, or "none". */
    public String getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : info.getTypeName();
    }

    /** The service's time from its reply's Date header; 0 when there is no answer. Blocks. */
    public long getServerTimeMillis() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ServerUrls.getServiceUrl()).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // HEAD asks only for the headers, and those carry the Date.
            conn.setRequestMethod("HEAD");
            // Sends the request. The status is ignored, so any reply that has a Date header
            // counts.
            conn.getResponseCode();
            // getDate returns 0 when the reply has no Date header, the same value as a failure.
            return conn.getDate();
        } catch (Exception e) {
            Logger2.logException(e);
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A web view's sub-resource request while offline is answered at once with 503 and no body,
     * instead of waiting for the load to time out; null (load it normally) while the network is up.
     */
    public WebResourceResponse intercept(WebRequestInfo request) {
        // A null request is also passed through to the normal load.
        if (request == null || isAvailable()) {
            return null;
        }
        Logger2.log("offline, request not sent: " + request.url);
        // The empty stream gives the web view a complete reply with no body, so the page's request
        // fails at once.
        return new WebResourceResponse("text/plain", "UTF-8", 503, "Service Unavailable", null,
                new ByteArrayInputStream(new byte[0]));
    }
}
