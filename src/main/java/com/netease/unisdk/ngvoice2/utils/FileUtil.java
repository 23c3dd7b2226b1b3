/*
 * Creates fresh empty files for the voice SDK; any failure comes back as null, and exceptions are
 * logged.
 */
package com.netease.unisdk.ngvoice2.utils;

import com.netease.unisdk.ngvoice2.log.L;

import java.io.File;

public class FileUtil {
    /** A new empty file dir/name (an old one of that name is replaced); null when it cannot be made. */
    public static File createFile(File dir, String name) {
        try {
            // The directory either exists already or is made here; if it cannot be made, the
            // result is null.
            if (!dir.exists() && !dir.mkdirs()) return null;
            File file = new File(dir, name);
            if (file.exists() && !file.delete()) return null;
            return file.createNewFile() ? file : null;
        } catch (Exception e) {
            L.e("FileUtil", "createFile " + name + ": " + e);
            return null;
        }
    }
}
