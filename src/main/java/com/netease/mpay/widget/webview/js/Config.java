/*
 * Holds a WebViewEx page's fixed settings plus two mutable parts: the upload-file settings and a
 * host white list. JsBridgeWebChromeClient reads it to decide whether a page may call the bridge
 * (isAllowed), what getConfig answers (toJson), and whether a file input opens a chooser and under
 * which request code.
 */
package com.netease.mpay.widget.webview.js;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What a WebViewEx page is set up with: the screen orientation, the SDK version, the config flag
 * and the mode ("games" or "tv") the page can read through the JS bridge, whether it may upload
 * files, and the hosts whose pages may use the bridge.
 */
public class Config {
    public final int orientation;
    public final String sdkVersion;
    public final String configFlag;
    public final String mode;
    public UploadFileConfig uploadFile = new UploadFileConfig();
    public ArrayList<String> whiteList;

    public Config(int orientation, String sdkVersion, String configFlag, String mode) {
        this.orientation = orientation;
        this.sdkVersion = sdkVersion;
        this.configFlag = configFlag;
        this.mode = mode;
    }

    /**
     * Lets the page pick files; the chooser's result comes back to the activity under requestCode
     * and is handed on with WebViewEx.uploadFiles.
     */
    public Config enableUploadFile(int requestCode) {
        uploadFile = new UploadFileConfig();
        uploadFile.enabled = true;
        uploadFile.requestCode = requestCode;
        return this;
    }

    /** Hosts (or host suffixes) whose pages may call the bridge; null or empty allows every page. */
    public Config setWhiteList(ArrayList<String> whiteList) {
        this.whiteList = whiteList;
        return this;
    }

    /** Whether the page at url may call the bridge. */
    boolean isAllowed(String url) {
        // A missing or empty list leaves the bridge open to any page.
        if (whiteList == null || whiteList.isEmpty()) {
            return true;
        }
        String host = null;
        try {
            host = android.net.Uri.parse(url).getHost();
        } catch (Exception e) {
            Logging.logStackTrace(e);
        }
        // A URL that does not parse or has no host, such as about:blank, is refused.
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        for (String item : whiteList) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            String allowed = item.trim();
            // An item matches its exact host or any subdomain of it; the dot added in front stops
            // a bare suffix match, and comparison is case-sensitive. Example: item b.c allows b.c
            // and a.b.c but not ab.c; item .b.c allows a.b.c but not b.c itself.
            if (host.equals(allowed) || host.endsWith(allowed.startsWith(".") ? allowed : "." + allowed)) {
                return true;
            }
        }
        return false;
    }

    /** The values the page reads with the bridge call "getConfig". */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        // JSONObject.put drops a null value, so a null sdkVersion, configFlag or mode leaves its
        // key out of the answer.
        try {
            json.put("orientation", orientation);
            json.put("sdkVersion", sdkVersion);
            json.put("configFlag", configFlag);
            json.put("mode", mode);
            // Only the upload flag is exposed to the page, not its accept types or request code.
            json.put("uploadFile", uploadFile.enabled);
        } catch (JSONException e) {
            Logging.logStackTrace(e);
        }
        return json;
    }

    public static class UploadFileConfig {
        public boolean enabled;
        /** The MIME types the chooser offers. */
        public String accept = "*/*";
        public int requestCode;
    }
}
