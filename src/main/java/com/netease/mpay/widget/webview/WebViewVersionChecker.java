/*
 * Reads the installed web view package, which the platform reports only from Android O, and
 * compares its major version with MIN_MAJOR_VERSION; canUpgrade and upgrade build a store details
 * intent from the same package name. Whenever the package cannot be read, the checks answer that
 * no upgrade is needed and none is possible.
 */
package com.netease.mpay.widget.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.ViewUtils;

/**
 * Whether the system web view is too old for the SDK's pages, and the way to upgrade it: its
 * details page in an app store.
 */
public class WebViewVersionChecker {
    /** Oldest web view major version the pages run on. */
    private static final int MIN_MAJOR_VERSION = 53;

    private static PackageInfo currentPackage() {
        // getCurrentWebViewPackage exists only from API 26, so older systems report no package and
        // are never asked to upgrade.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        // Any throwable from the lookup is logged and treated as an unknown package.
        try {
            return WebView.getCurrentWebViewPackage();
        } catch (Throwable th) {
            Logger2.logException(th);
            return null;
        }
    }

    /** True only when the web view's version is known and older than the minimum. */
    public static boolean needUpgrade() {
        PackageInfo info = currentPackage();
        if (info == null || TextUtils.isEmpty(info.versionName)) {
            return false;
        }
        try {
            // The major version is the text before the first dot. Example: versionName 52.0.1
            // gives 52, which is below 53, so an upgrade is needed; a name such as beta throws
            // NumberFormatException and gives no upgrade.
            int major = Integer.parseInt(info.versionName.split("\\.")[0].trim());
            return major < MIN_MAJOR_VERSION;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Intent upgradeIntent() {
        PackageInfo info = currentPackage();
        if (info == null) {
            return null;
        }
        // The store URI names the web view's own package, so the details page is the one for
        // whichever web view provider the system uses.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info.packageName));
    }

    /** Whether an app store can show the web view's page. */
    public static boolean canUpgrade(Activity activity) {
        Intent intent = upgradeIntent();
        // resolveActivity returns null when no installed app handles the market URI, so a device
        // without a store answers false.
        return intent != null && activity != null
                && intent.resolveActivity(activity.getPackageManager()) != null;
    }

    public static void upgrade(Activity activity) {
        Intent intent = upgradeIntent();
        if (intent != null) {
            // upgrade does not call canUpgrade itself; it hands the intent's URI string to
            // ViewUtils.openViewUrl.
            ViewUtils.openViewUrl(activity, intent.getDataString());
        }
    }
}
