/*
 * Builds directory and file paths for ExtFileStore and creates directories on demand.
 */
package com.netease.mpay.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.mpay.Logger2;

import java.io.File;

public class StoragePaths {
    /**
     * Appends fileName to getDirPath, which always ends with a separator.
     */
    static String getFilePath(Context context, String[] pkgDirs, final String fileName, boolean useExt) {
        StringBuilder _builder = new StringBuilder(getDirPath(context, pkgDirs, useExt));
        _builder.append(fileName);

        Logger2.log("access ext filename: " + _builder.toString());
        return _builder.toString();
    }

    /**
     * When useExt is set, checks storage permission before making every missing directory.
     */
    static void ensureDir(Context context, String[] pkgDirs, boolean useExt) {
        ExtFileStore.requireStoragePermission(context, useExt);
        File path = new File(getDirPath(context, pkgDirs, useExt));
        path.mkdirs();
    }

    /**
     * The shared root is the external storage directory (or /sdcard when that is empty) plus
     * netease; otherwise it is the app's netease external files directory. Then mpay/preference
     * and each pkgDirs entry follow, for example /sdcard/netease/mpay/preference/abc/.
     */
    public static String getDirPath(Context context, String[] pkgDirs, boolean useExt) {
        final StringBuilder _builder = new StringBuilder();
        if (useExt) {
            String extPath = Environment.getExternalStorageDirectory().getPath();
            _builder.append(TextUtils.isEmpty(extPath) ? File.separator + "sdcard" : extPath);
            _builder.append(File.separator);
            _builder.append("netease");
        } else {
            _builder.append(context.getExternalFilesDir("netease").getPath());
        }
        _builder.append(File.separator);
        _builder.append("mpay");
        _builder.append(File.separator);
        _builder.append("preference");
        _builder.append(File.separator);

        if (null != pkgDirs) {
            for (String pkg : pkgDirs) {
                _builder.append(pkg);
                _builder.append(File.separator);
            }
        }
        return _builder.toString();
    }
}
