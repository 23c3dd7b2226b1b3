/*
 * Screen and storage path helpers: one reads the display width in pixels, the other builds a path
 * under the app's files directory.
 */
package com.netease.epay.brick.ocrkit;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

public class OCRUtils {
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * With isFile false the path ends in a separator, so "senseTime2" yields
     * <filesDir>/senseTime2/; the result is null when getFilesDir returns null.
     */
    public static String getFilePath(Context context, String fileName, boolean isFile) {
        String filePath = null;
        Context workContext = context.getApplicationContext();
        File filesDir = workContext.getFilesDir();
        if (filesDir != null) {
            if (isFile) {
                filePath = filesDir.getAbsolutePath() + File.separator + fileName;
            } else {
                filePath = filesDir.getAbsolutePath() + File.separator + fileName + File.separator;
            }
        }
        return filePath;
    }
}
