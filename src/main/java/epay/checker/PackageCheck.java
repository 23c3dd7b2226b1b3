/*
 * Asks the PackageManager about each listed package name and adds a Package finding for every one
 * that is installed.
 */
package epay.checker;

import android.content.Context;
import android.content.pm.PackageManager;

/** Installed apps of hooking and rooting tools. */
public class PackageCheck implements CheckItem {
    private static final String[] PACKAGES = {"de.robv.android.xposed.installer", "com.topjohnwu.magisk",
            "com.saurik.substrate", "org.lsposed.manager"};
    private final Context context;

    public PackageCheck(Context context) {
        this.context = context;
    }

    @Override
    public void check(CheckReport report) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : PACKAGES) {
            try {
                // A lookup that returns means the package is installed, and NameNotFoundException
                // means it is not. Any other exception escapes check and skips the remaining
                // names.
                pm.getPackageInfo(pkg, 0);
                report.add("Package", pkg);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
    }
}
