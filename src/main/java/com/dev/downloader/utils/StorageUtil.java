/*
 * Computes how many bytes a download may still use under the base's root path.
 */
package com.dev.downloader.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.dev.downloader.model.BaseModel;

import java.io.File;

/**
 * Free space for downloads: the usable bytes of the volume holding the root path, less the space
 * the caller asked to keep free (available_space_left).
 */
public class StorageUtil {
    public static long getAvailableInternalMemorySize(BaseModel base) {
        File dir = TextUtils.isEmpty(base.rootpath) ? Environment.getDataDirectory() : new File(base.rootpath);
        // The root path may not exist yet, so the nearest existing ancestor gives the volume. If
        // none exists, the result is 0.
        while (null != dir && !dir.exists()) {
            dir = dir.getParentFile();
        }
        long usable = null == dir ? 0 : dir.getUsableSpace();
        if (base.availableSpaceLeft > 0) {
            usable -= base.availableSpaceLeft;
        }
        // For example, 500 MB usable with 200 MB to keep free gives 300 MB; with 600 MB to keep
        // free it gives 0, never a negative value.
        return Math.max(0, usable);
    }
}
