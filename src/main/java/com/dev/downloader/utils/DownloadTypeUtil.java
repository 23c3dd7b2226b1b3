/*
 * Static checks that sort URLs and files into download types and decide which steps a download
 * takes.
 */
package com.dev.downloader.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.dev.downloader.constant.DownloadType;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DownFile;

/**
 * Type rules: a url's type comes from its host labels (e.g. "x.gdl.cdn.host" is gdl, the same
 * ".gdl." tags the config mirrors use); the other rules say which steps a file or job takes.
 */
public class DownloadTypeUtil {

    public static String parseType(String url) {
        String host = null;
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception e) {
            LogUtil.w("DownloadTypeUtil", "" + e);
        }
        if (!TextUtils.isEmpty(host)) {
            // Dots are added at both ends so that only whole labels match: ".x.gdl.cdn.host."
            // contains ".gdl.", but "xgdl.host" would not. The host is lower-cased, so a type
            // value with capitals never matches.
            String labels = "." + host.toLowerCase() + ".";
            // The first match in enum order wins; Other is skipped here and is the fallback when
            // the host is empty or can't be parsed.
            for (DownloadType type : DownloadType.values()) {
                if (DownloadType.Other != type && labels.contains("." + type.value + ".")) {
                    return type.value;
                }
            }
        }
        return DownloadType.Other.value;
    }

    public static boolean isValidBaseType(String type) {
        for (DownloadType t : DownloadType.values()) {
            // The comparison ignores case, and a null type matches nothing.
            if (t.value.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror switching and HTTPDNS retries need a config and a CDN (patch or list) file.
     */
    public static boolean hasRetryMode(DownFile downFile) {
        return null != downFile.base.config && (downFile.isPatchType() || downFile.isListType());
    }

    /**
     * Resume from the temp file: only on disk, never for list files (they restart), and only when
     * some bytes are there.
     */
    public static boolean shouldContinueFromBreakPoint(DownFile downFile) {
        return !downFile.base.rammode && !downFile.isListType() && downFile.dlParted();
    }

    public static boolean shouldFirstLast(DownFile downFile) {
        return downFile.isFirstLastType();
    }

    public static boolean shouldDoConfig(BaseModel base) {
        // An Other base never gets a config step, even if it is also a patch or list type.
        return !base.isOtherType() && (base.isPatchType() || base.isListType());
    }

    /**
     * The size of a CDN patch file is probed first, since splitting and mirror distribution need it.
     */
    public static boolean shouldDoHead(DownFile downFile) {
        return downFile.isPatchType();
    }
}
