/*
 * Picks a storage directory for voice files by trying the app's external storage first and then
 * its internal storage.
 */
package com.netease.unisdk.ngvoice2.utils;

import android.content.Context;

import java.io.File;

public class StorageUtil {
    /**
     * The voice directory: "ngvoice" under the app's external files dir, else under its internal
     * files dir, whichever first has minFreeBytes free; null when neither has.
     */
    public static File getFileDir(Context context, long minFreeBytes) {
        File[] roots = {context.getExternalFilesDir(null), context.getFilesDir()};
        for (File root : roots) {
            // getExternalFilesDir can return null when external storage is unavailable, and that
            // root is then skipped.
            if (root == null) continue;
            File dir = new File(root, "ngvoice");
            if (!dir.exists() && !dir.mkdirs()) continue;
            // Free space is measured on the ngvoice directory itself, so the volume it lives on
            // decides.
            if (dir.getUsableSpace() >= minFreeBytes) return dir;
        }
        return null;
    }
}
