/*
 * Picks the service and queue base URLs by server mode and checks whether scanned text belongs to
 * the payment service. Server mode 1 from GlobalConfig selects the IPv6 pair, and any other mode
 * selects the default pair. setServiceUrl replaces only the default service URL, so in mode 1
 * getServiceUrl still returns the IPv6 one.
 */
package com.netease.mpay;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.widget.Base64Util;
import com.netease.payconfirm.Config;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerUrls {
    static String serviceUrl = "https://service.payhub.example/mpay";
    static String queueUrl = "https://queue.g.payhub.example";
    static String ipv6ServiceUrl = "https://sdk-cn-all-ipv6.g.payhub.example/mpay";
    static String ipv6QueueUrl = "https://sdk-cn-queue-ipv6.g.payhub.example";

    public static String getServiceUrl() {
        boolean ipv6Supported = 1 == GlobalConfig.getServerMode();
        return ipv6Supported ? ipv6ServiceUrl : serviceUrl;
    }

    /**
     * A URL with an explicit port gets the path appended as text, so host:8080 becomes
     * host:8080/mpay. Without a port the URI is rebuilt from the scheme, host and path, which
     * drops any query. A malformed URL is logged and leaves all state unchanged.
     */
    public static void setServiceUrl(String url) {
        try {
            URL parsedUrl = new URL(url);
            GlobalConfig.serviceHost = parsedUrl.getHost();
            if (parsedUrl.getPort() >= 0) {
                serviceUrl = url + "/mpay";
            } else {
                Uri uri = new Uri.Builder().scheme(parsedUrl.getProtocol())
                        .authority(parsedUrl.getHost())
                        .path(parsedUrl.getPath())
                        .appendPath("mpay")
                        .build();
                serviceUrl = uri.toString();
            }
            Config.changeServerUrl(serviceUrl);
        } catch (MalformedURLException e) {
            Logger2.error(e);
        }
    }

    public static String getQueueUrl() {
        boolean ipv6Supported = 1 == GlobalConfig.getServerMode();
        return ipv6Supported ? ipv6QueueUrl : queueUrl;
    }

    /**
     * Requires the QR scan path somewhere in the trimmed text. It then accepts the text if the
     * host matches the service pattern (http or https, any subdomains) or if it starts with the
     * current service URL. Null or blank input gives false.
     */
    public static boolean isScanUrl(String url) {
        String trimmedUrl = null != url ? url.trim() : null;
        if (TextUtils.isEmpty(trimmedUrl) || !trimmedUrl.contains("/api/qrcode/scan")) {
            return false;
        }

        String pattern = "^http(s)?://([A-Za-z0-9-]+\\.)*(service|g)\\.payhub\\.example/.*$";
        return Base64Util.matches(pattern, trimmedUrl) || trimmedUrl.startsWith(getServiceUrl());
    }

    /**
     * Accepts only a JSON object whose key field equals the marker and whose action reads as 1;
     * optString also turns a numeric 1 into that string. Invalid JSON is logged and gives false.
     */
    public static boolean isMpayQrCode(String qrData) {
        String trimmedData = null != qrData ? qrData.trim() : null;
        if (!TextUtils.isEmpty(trimmedData)) {
            try {
                JSONObject jsonObject = new JSONObject(trimmedData);
                boolean isMpayQrValue = "mpayqr".equals(jsonObject.optString("key"));
                boolean isScanAction = "1".equals(jsonObject.optString("action"));
                return isMpayQrValue && isScanAction;
            } catch (JSONException e) {
                Logger2.error(e);
                return false;
            }
        }
        return false;
    }
}
