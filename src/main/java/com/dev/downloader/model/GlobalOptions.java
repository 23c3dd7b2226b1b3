/*
 * Holds process-wide download settings in static fields: bandwidth limit, energy mode, whether
 * HTTP/2 is offered, and an optional okhttp response cache. init looks for a marker file in the
 * app's external files directory to turn HTTP/2 off. set applies a command's "options" object, get
 * writes the current limit and mode into a response, and print logs everything. Replacing or
 * dropping the cache raises cacheChanged, which stays raised until getCache is called, so a
 * consumer polls isCacheChanged and then fetches the new Cache.
 */
package com.dev.downloader.model;

import android.content.Context;
import android.text.TextUtils;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.constant.Version;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Cache;
import com.netease.ntunisdk.okhttp3.Protocol;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 全局网络限速参数
 */
public class GlobalOptions {
    private static final String TAG = "GlobalOptions";
    /**
     * 0 means no limit; set accepts only 0 or at least MIN_NETLIMIR.
     */
    public static int netlimit;
    public static Mode mode = Mode.Default;
    private static boolean h2Enable = true;
    private static final String H2CloseFileName = "orbit_h2_close";
    /**
     * 512 KiB, i.e. 524288 bytes.
     */
    private static final int MIN_NETLIMIR = 1024 * 512;
    private static final List<Protocol> both = Arrays.asList(new Protocol[]{Protocol.HTTP_2,Protocol.HTTP_1_1});
    private static final List<Protocol> h1_1 = Collections.singletonList(Protocol.HTTP_1_1);
    private static boolean cacheChanged = false;
    private static Cache cacheInternal = null;

    public static void init(Context context) {
        File file = new File(context.getExternalFilesDir(null), H2CloseFileName);
        if (file.exists()) {
            h2Enable = false;
        }
    }

    public static void set(JSONObject cmd) throws JSONException {
        JSONObject option = cmd.optJSONObject("options");
        if (null == option)
            return;
        // -999 marks an absent key and leaves the limit untouched; e.g. 100000 is below 524288 and
        // is replaced by 0, not raised to the minimum.
        int _netlimit = option.optInt("netlimit", -999);
        if (-999 != _netlimit) {
            if (_netlimit == 0 || MIN_NETLIMIR <= _netlimit) {
                GlobalOptions.netlimit = _netlimit;
            } else {
                LogUtil.w(TAG, "netlimit should not be less than " + MIN_NETLIMIR + ", but passed " + _netlimit + ". netlimit reset to 0 now");
                GlobalOptions.netlimit = 0;
            }
        }

        String _mode = option.optString("mode").toLowerCase();
        if (!TextUtils.isEmpty(_mode)) {
            // Unrecognised mode strings map to None; the mode changes only if
            // DownloadManager.energyMode, told whether the new mode is Low, returns true.
            Mode m = Mode.None;
            for (Mode mItem : Mode.values()) {
                if (TextUtils.equals(mItem.value, _mode)) {
                    m = mItem;
                }
            }
            if (DownloadManager.energyMode(Mode.Low == m))
                GlobalOptions.mode = m;
        }
        // Read on every call with default true, so options without "h2" turn HTTP/2 back on even
        // after init disabled it.
        h2Enable = option.optBoolean("h2", true);
        JSONObject cache = option.optJSONObject("cache");
        // Without a cache object the current cache is kept; enable false drops it and signals a
        // change only if one existed.
        if (null != cache) {
            boolean enable = cache.optBoolean("enable");
            if (enable) {
                String path = cache.optString("path");
                long capacity = cache.optLong("capacity");
                changeIfNeed(path, capacity);
            } else if (null != cacheInternal) {
                cacheInternal = null;
                cacheChanged = true;
            }
        }

        print();
    }

    private static void changeIfNeed(String path, long capacity) {
        // A new Cache is built only when none exists, the directory differs ignoring case, or the
        // capacity differs, so repeating the same settings keeps the existing instance.
        if (null == cacheInternal
                || !cacheInternal.directory().getPath().equalsIgnoreCase(path)
                || cacheInternal.maxSize() != capacity) {
            cacheInternal = new Cache(new File(path), capacity);
            cacheChanged = true;
        }
    }

    public static void get(JSONObject rsp) throws JSONException {
        if (null == rsp)
            return;
        // Fixed marker values identify this entry as the global options in a response.
        rsp.putOpt("filename", "__DOWNLOAD_OPTIONS__");
        rsp.putOpt("filepath", "__DOWNLOAD_OPTIONS__");
        rsp.putOpt("type", "global");
        rsp.putOpt("code", 0);
        rsp.putOpt("version", "3.4.0_beta3");
        rsp.putOpt("error", "");
        JSONObject option = new JSONObject();
        option.putOpt("netlimit", netlimit);
        option.putOpt("mode", mode.value);
        rsp.putOpt("options", option);
    }

    public static void print() {
        String tmp = "netlimit: " + netlimit
                + ", mode: " + mode
                + ", h2: " + h2Enable
                + ", version: " + "3.4.0_beta3"
                + ", cache: " + cache2String();
        // Logged at warning level whenever a limit is active.
        if (0 < netlimit) {
            LogUtil.w(TAG, tmp);
        } else {
            LogUtil.i(TAG, tmp);
        }
        LogUtil.i(TAG,"UA: "+ Version.UA);
    }

    public static List<Protocol> getProtocols() {
        // HTTP/2 is listed first with HTTP/1.1 as fallback; when disabled only HTTP/1.1 is
        // offered.
        return h2Enable ? both : h1_1;
    }

    public static String cache2String() {
        // Format is enabled#capacity#directory, with capacity and directory left empty when no
        // cache is set.
        if (null == cacheInternal)
            return "false" + "#" + "" + "#" + "";
        return "true" + "#" + cacheInternal.maxSize() + "#" + cacheInternal.directory();
    }

    public static Cache getCache() {
        // Reading the cache clears the change flag.
        cacheChanged = false;
        return cacheInternal;
    }

    public static boolean isCacheChanged() {
        return cacheChanged;
    }

    /**
     * value is the lowercase form matched by set and written by get.
     */
    public enum Mode {
        None("none"), Low("low"), Default("default"), High("high"), Extreme("extreme");
        public String value;

        Mode(String _v) {
            value = _v;
        }
    }
}
