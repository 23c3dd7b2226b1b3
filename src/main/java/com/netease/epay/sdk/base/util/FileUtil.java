/*
 * Builds paths of named directories under the app's private files directory.
 */
package com.netease.epay.sdk.base.util;

import android.content.Context;

import java.io.File;

/**
 * Paths of the SDK's files in the app's private storage.
 */
public class FileUtil {

    /** The directory of that name under the app's files directory (no trailing separator), or null without one. */
    public static String getFilePath(Context context, String dirName) {
        // Only the path is built; the directory is not created. Example: "logs" gives the files
        // directory's absolute path, then the separator, then "logs".
        File filesDir = context.getApplicationContext().getFilesDir();
        return filesDir == null ? null : filesDir.getAbsolutePath() + File.separator + dirName;
    }
}
