/*
 * Answers questions about other apps on the device through the PackageManager: whether a package
 * is installed, whether some activity handles a custom URI, and what its signing certificates hash
 * to. The installation checks funnel into isPackageInstalled, which treats any failure from
 * getPackageInfo as not installed. Signature matching runs from getSignatures through
 * getSignatureHashes, which digests and Base64-encodes each certificate, to hasSignatureMatch,
 * which compares the results against an expected string. No method keeps state between calls.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.mostone.open.sdk.MConfigure;
import com.netease.mpay.widget.Base64Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    public static boolean isMoAppInstalled() {
        try {
            // Catching Throwable also covers errors such as a class missing at run time, so the
            // result is false rather than a crash.
            return MConfigure.isMOAppInstalled();
        } catch (Throwable e) {
            Logger2.log(e);
            return false;
        }
    }

    public static boolean isYixinInstalled(Context context) {
        return isPackageInstalled(context, "im.yixin");
    }

    public static boolean isWeChatInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    public static boolean isQqInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }

    private static boolean isQqLiteInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.qqlite");
    }

    public static boolean isQqOrQqLiteInstalled(Context context) {
        // The second package name is queried only when the first is absent.
        return isQqInstalled(context) || isQqLiteInstalled(context);
    }

    public static boolean isAlipayInstalled(Context context) {
        return isPackageInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isNeteaseGlInstalled(Context context) {
        return isPackageInstalled(context, "com.netease.gl");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static boolean hasSignatureMatch(Context context, String packageName, String md5) {
        // A null or empty expected hash never matches, whatever the package's signatures are.
        if (TextUtils.isEmpty(md5)) {
            return false;
        }
        boolean match = false;
        List<String> md5s = PackageUtils.getMd5Signatures(context, packageName);
        if (md5s != null) {
            for (String md5Item : md5s) {
                // Comparison ignores case, and the first equal entry ends the loop.
                if (md5.equalsIgnoreCase(md5Item)) {
                    match = true;
                    break;
                }
            }
        }
        return match;
    }

    public static boolean isDouyinInstalled(Context context) {
        // Either of the two package names counts as installed.
        return (isPackageInstalled(context, "com.ss.android.ugc.aweme")
                || isPackageInstalled(context, "com.ss.android.ugc.aweme.lite"));
    }

    /**
     * Null, empty and all-whitespace strings all count as blank. For example, " \t" gives true and
     * " a" gives false.
     */
    public static boolean isBlank(String value) {
        if (value == null) {
            return true;
        }
        for (int i = 0, s = value.length(); i < s; ++i) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static byte[] digest(byte[] data, String algorithm) {

        // Null or empty input returns null rather than the digest of zero bytes.
        if (null == data || 0 >= data.length) {
            return null;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Logger2.log(e);
        }
        return null;
    }

    private static List<String> getSignatureHashes(Context context, String packageName, String algorithm) {
        List<String> result = new ArrayList<>();
        // A blank name or a missing signature array both give an empty list, never null.
        if (isBlank(packageName)) {
            return result;
        }

        Signature[] signatures = getSignatures(context, packageName);
        if (null == signatures) {
            return result;
        }

        for (Signature signature : signatures) {
            byte[] sign = signature.toByteArray();
            byte[] digest = digest(sign, algorithm);
            String hash = Base64Util.encode(digest);
            // Entries whose encoded hash is null or empty are dropped, so the list can be shorter
            // than the signature array.
            if (!TextUtils.isEmpty(hash)) {
                result.add(hash);
            }
        }

        return result;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 request only basic info. NameNotFoundException, or any other throwable,
            // including one from a null context, yields false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }

    public static List<String> getMd5Signatures(Context context, String packageName) {
        // The algorithm name is passed on to MessageDigest.getInstance.
        return getSignatureHashes(context, packageName, "MD5");
    }

    public static Signature[] getSignatures(Context context, String packageName) {
        if (isBlank(packageName)) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();
            // Android P introduced SigningInfo, which replaces the deprecated signatures field
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // With several signers, the current APK signers are returned. With one signer, the
                // whole certificate history is returned, so a hash of an earlier rotated
                // certificate also matches.
                PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (null == pkgInfo) {
                    return null;
                }
                SigningInfo signingInfo = pkgInfo.signingInfo;
                if (signingInfo.hasMultipleSigners()) {
                    return signingInfo.getApkContentsSigners();
                } else {
                    return signingInfo.getSigningCertificateHistory();
                }
            } else {
                PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (null == pkgInfo) {
                    return null;
                }
                return pkgInfo.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.log(e);
        }

        return null;
    }

    public static boolean isNeteaseAuthAppAvailable(Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri uri = new Uri.Builder()
                .scheme("neteaseglauthlogin")
                .authority("applinks")
                .build();
        intent.setData(uri);
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the result to activities that accept the DEFAULT category, as
        // an implicit startActivity needs. A null result means nothing handles the URI.
        final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null;
    }
}
