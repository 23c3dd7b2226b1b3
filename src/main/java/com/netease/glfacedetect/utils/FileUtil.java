/*
 * Resolves the web view storage folder under the app cache and creates it on demand.
 */
package com.netease.glfacedetect.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /** The folder of the web pages' database and cache, inside the app's cache. */
    public static String webView(Context context) {
        File dir = new File(context.getCacheDir(), "gl_webview");
        // Runs on every call; when the folder already exists, mkdirs has nothing to do and the
        // path is returned as usual.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
