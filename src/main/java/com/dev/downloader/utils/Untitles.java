/*
 * Collects small helpers for the downloader: a thread factory producing named DlThread instances,
 * number parsing that falls back to 0, and recursive directory creation. It also covers URL
 * encoding and host rewriting, a URL pattern check, random digit strings and rounding down to
 * fixed decimals. Every method is static and keeps no state.
 */
package com.dev.downloader.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.thread.DlThread;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Untitles{

    private final static String TAG = Untitles.class.getSimpleName();

    /**
     * Every thread from this factory gets the same name and daemon setting.
     */
    public static ThreadFactory threadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                DlThread result = new DlThread(runnable, name);
                result.setDaemon(daemon);
                return result;
            }
        };
    }
    /**
     * Returns 0 for null or non-numeric input, after printing the stack trace.
     */
    public static long get(String s)
    {
        long r = 0;

        try {
            r = Long.parseLong(s);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Returns 0 when the header is absent or is not a valid long.
     */
    public static long getContentLength(Response response)
    {
        long result = 0;
        try {
            result = Long.parseLong(response.header("content-length"));
        }catch(Exception ex)
        {
            LogUtil.w(TAG, "" + ex);
        }
        return result;
    }

    /**
     * Creates missing ancestors first, recursing until it reaches a null parent or an existing
     * directory. A failed mkdir is only logged, so callers get no result back.
     */
    public static void mkdir(File fp) {
        if (fp == null) {
            return;
        }
        if (fp.exists() == false) {
            mkdir(fp.getParentFile()); //make parent folder
            if (fp.mkdir() == false) {
                LogUtil.e(TAG, "mkdir ["+fp+"] fail");
            }
        }
    }

    public static String getEncodedUrl(final String url) {
        int index = url.lastIndexOf("/");
        if (index < 0) {
            return url;
        }
        String file = url.substring(index + 1);
        String result = url;
        try {
            String encode = Uri.encode(file, ":/\\?=&%@!$'`|~()*,-<>");
            if(!TextUtils.equals(file, encode)){
                result = url.replace("/" + file, "/" + encode);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Encodes like getEncodedUrl but over the whole URL, then turns each '%' not followed by two
     * hex digits into "%25". Example: "%zz" becomes "%25zz".
     */
    private static String encode(String url) {
        String encodeUrl = Uri.encode(url, ":/\\?=&%@!$'`|~()*,-<>");
        if (encodeUrl.contains("%")) {
            HashSet<Integer> setAbnInfo = new HashSet<>();
            short abnCount = 0;
            int pos = encodeUrl.indexOf("%");
            while (pos != encodeUrl.length()) {
                char c = encodeUrl.charAt(pos);
                // abnCount is 1 just after a '%' and 2 after one hex digit, so pos minus abnCount
                // is the index of that '%'. Example: in "%4g", the 'g' at index 2 records index 0.
                if (1 == abnCount || 2 == abnCount) {
                    if ((c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') || (c >= '0' && c <= '9')) {
                        ++abnCount;
                    } else {
                        setAbnInfo.add(pos - abnCount);
                        abnCount = 0;
                    }
                } else if (c == '%') {
                    abnCount = 1;
                }
                ++pos;
            }
            if (!setAbnInfo.isEmpty()) {
                Log.i("haha", "" + setAbnInfo);
                StringBuilder builder = new StringBuilder(encodeUrl);
                Iterator<Integer> iterator = setAbnInfo.iterator();
                while (iterator.hasNext()) {
                    Integer i = iterator.next();
                    builder.replace(i, i + 1, "%25");
                }
                encodeUrl = builder.toString();
            }
        }
        return encodeUrl;
    }

    /**
     * Any positive flag rewrites every occurrence of the first literal with the second, wherever
     * it occurs in the URL.
     */
    public static String getUrl(int useHighSpeed, String url) {
        if (useHighSpeed > 0) {
            url = url.replace("netease", "easebar");
        }
        return url;
    }

    /**
     * Same rewrite, chosen by base.isOversea().
     */
    public static String getUrl(BaseModel base, String url) {
        String urlFixed = url;
        if (base.isOversea()) {
            urlFixed = urlFixed.replace("netease", "easebar");
        }
        return urlFixed;
    }

    /**
     * Despite the name, returns true for http, https, ftp and file URLs. The whole string must
     * match, and the pattern is compiled on every call.
     */
    public static boolean isHttpsUrl(String url) {
        boolean result = false;
        String regex = "\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~()_|!:,.;`<>\\\\]*[-a-zA-Z0-9+&@#/%?=~()_|!:,.;`<>\\\\]";
        Pattern patt = Pattern.compile(regex);
        Matcher matcher = patt.matcher(url);
        result = matcher.matches();
        return result;
    }

    public static String getFixLenthString(int strLength) {
        Random rm = new Random();
        // The value lies in [10^n, 2*10^n), so its plain string starts with "1"; substring(1, n+1) takes
        // the n digits after that. Example: n=3, 1234.5 gives "234".
        double pross = (1+rm.nextDouble())*Math.pow(10, strLength);
        String fixLenthString = new BigDecimal(pross).toPlainString();
        return fixLenthString.substring(1, strLength+1);
    }

    /**
     * Rounds toward negative infinity on the exact binary value. Examples: 1.23456 gives 1.2345,
     * -1.23456 gives -1.2346, and 0.3, stored slightly below 0.3, gives 0.2999.
     */
    public static double get4(double v) {
        BigDecimal b = new BigDecimal(v);

        return b.setScale(4, BigDecimal.ROUND_FLOOR).doubleValue();
    }

    /**
     * Float version of get4, keeping two decimals; 2.5f gives 2.5.
     */
    public static float get2(float v) {
        BigDecimal b = new BigDecimal(v);

        return b.setScale(2, BigDecimal.ROUND_FLOOR).floatValue();
    }
}
