/*
 * Tests each fixed path for existence and adds one File finding for each path present, so several
 * matches give several lines. The context argument is not stored.
 */
package epay.checker;

import android.content.Context;

import java.io.File;

/** Files left by rooting tools. */
public class FileCheck implements CheckItem {
    private static final String[] PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk",
            "/data/adb/magisk", "/system/framework/XposedBridge.jar"};

    public FileCheck(Context context) {
    }

    @Override
    public void check(CheckReport report) {
        for (String path : PATHS) {
            if (new File(path).exists()) {
                report.add("File", path);
            }
        }
    }
}
