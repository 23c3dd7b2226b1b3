/*
 * Describes where to send the user after a login that another app started. Type "1" returns
 * through a callback URL with result query parameters, and type "2" launches a fixed activity in
 * the callback package with intent extras. fromIntent and saveToBundle use the same four extra
 * keys, so a route survives a bundle round trip. shouldRouteTo checks the route against lists
 * passed in as JSON: URL routes must match an allowed origin or pattern, and package routes must
 * be listed, installed and signature-matched. For any other type value, every check returns false
 * and both finish methods do nothing.
 */
package com.netease.mpay.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.IntentExtraKey;
import com.netease.mpay.widget.ViewUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CbgLoginRoute {
    public final String type;
    public final String reqCode;
    public final String callbackUrl;
    public final String callbackPkg;

    public CbgLoginRoute(String type, String reqCode, String callbackUrl, String callbackPkg) {
        this.type = type;
        this.reqCode = reqCode;
        this.callbackUrl = callbackUrl;
        this.callbackPkg = callbackPkg;
    }

    public static CbgLoginRoute fromIntent(Intent intent) {
        String type = IntentData.getString(intent, IntentExtraKey.CBG_TYPE);
        String reqCode = IntentData.getString(intent, IntentExtraKey.CBG_REQ_CODE);
        String callbackUrl = IntentData.getString(intent, IntentExtraKey.CBG_CALLBACK_URL);
        String callbackPkg = IntentData.getString(intent, IntentExtraKey.CBG_CALLBACK_PKG_NAME);
        return new CbgLoginRoute(type, reqCode, callbackUrl, callbackPkg);
    }

    private static UrlOrigin parseUrlOrigin(String url) {
        try {
            URL u = new URL(url);
            return new UrlOrigin(u.getProtocol(), u.getHost());
        } catch (MalformedURLException e) {
            Logger2.log(e);
        }
        return null;
    }

    /**
     * Null input gives an empty list. A JSON error stops the loop but keeps the entries parsed
     * before it, so a bad third element returns the first two.
     */
    private static List<PkgSignature> parseAppList(JSONArray apps) {
        List<PkgSignature> ret = new ArrayList<>();
        try {
            if (apps == null) {
                return ret;
            }
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                ret.add(new PkgSignature(app.getString("pkg_name"), app.getString("pkg_sign")));
            }
        } catch (JSONException e) {
            Logger2.log(e);
        }
        return ret;
    }

    /**
     * Same partial-result rule as parseAppList: a malformed URL or JSON error ends the loop and
     * returns the origins collected so far, each reduced to scheme and host.
     */
    private static List<UrlOrigin> parseUrlList(JSONArray urls) {
        List<UrlOrigin> ret = new ArrayList<>();
        try {
            if (urls == null) {
                return ret;
            }
            for (int i = 0; i < urls.length(); i++) {
                String url = urls.getString(i);
                URL u = new URL(url);
                ret.add(new UrlOrigin(u.getProtocol(), u.getHost()));
            }
        } catch (JSONException | MalformedURLException e) {
            Logger2.log(e);
        }
        return ret;
    }

    private static boolean matchesRegexList(String url, JSONArray regexList) {
        Logger2.log("MpayRoute: " + url + " \n" + regexList);
        if (regexList == null) {
            return false;
        }
        for (int i = 0; i < regexList.length(); i++) {
            String pattern = regexList.optString(i);
            if (!TextUtils.isEmpty(pattern) && Pattern.matches(pattern, url)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAllowedUrl(String callbackUrl, JSONArray allowedUrls, JSONArray allowedUrlPatterns) {
        if (TextUtils.isEmpty(callbackUrl)) {
            return false;
        }
        UrlOrigin cbOrigin = parseUrlOrigin(callbackUrl);
        if (cbOrigin == null || !cbOrigin.isComplete()) {
            return false;
        }
        List<UrlOrigin> allowedUrlList = parseUrlList(allowedUrls);
        return allowedUrlList.contains(cbOrigin)
                || matchesRegexList(String.format("%s://%s", cbOrigin.scheme, cbOrigin.host), allowedUrlPatterns);
    }

    //跳转至非mpay登录流程
    public void finishWithResult(Activity activity, int code, String message) {
        // Code 4 maps to errno "1" and "cancel"; every other code, 0 included, maps to "2" and
        // "fail".
        boolean isUserCanceled = code == 4;
        String errno = isUserCanceled ? "1" : "2";
        String errmsg = isUserCanceled ? "cancel" : "fail";
        // Any exception from parsing the callback or launching the target is logged and swallowed,
        // so the caller gets no signal that delivery did not happen.
        try {
            if ("1".equals(type)) {

                // appendQueryParameter encodes each value and keeps any query parameters already
                // on callbackUrl.
                String url = Uri.parse(callbackUrl).buildUpon()
                        .appendQueryParameter("mpay_third_code", errno)
                        .appendQueryParameter("mpay_third_msg", errmsg)
                        .build()
                        .toString();
                ViewUtils.openViewUrl(activity, url);
            } else if ("2".equals(type)) {
                // Only the package comes from the route; the activity class name is fixed.
                // req_code echoes the caller's request code so it can match the reply.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(callbackPkg, "com.netease.cbg.urssdk.ui.activity.UrsLoginActivity");
                intent.putExtra("req_code", reqCode);
                intent.putExtra("cross_app_type", "mpay_auth_login_callback");
                intent.putExtra("mpay_third_code", errno);
                intent.putExtra("mpay_third_msg", errmsg);

                HookManager.startActivity(activity,intent);
            }
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    //登录成功回调至非mpay登录流程
    public void finishWithTicket(Activity activity, String ticket) {
        // Same two delivery paths as finishWithResult, with code "0", message "ok" and the ticket
        // as an extra query parameter or extra. Any other type sends nothing.
        try {
            if ("1".equals(type)) {

                String url = Uri.parse(callbackUrl).buildUpon()
                        .appendQueryParameter("mpay_third_code", "0")
                        .appendQueryParameter("mpay_third_msg", "ok")
                        .appendQueryParameter("mpay_user_ticket", ticket)
                        .build()
                        .toString();
                ViewUtils.openViewUrl(activity, url);
            } else if ("2".equals(type)) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(callbackPkg, "com.netease.cbg.urssdk.ui.activity.UrsLoginActivity");
                intent.putExtra("req_code", reqCode);
                intent.putExtra("cross_app_type", "mpay_auth_login_callback");
                intent.putExtra("mpay_third_code", "0");
                intent.putExtra("mpay_third_msg", "ok");
                intent.putExtra("mpay_user_ticket", ticket);
                HookManager.startActivity(activity,intent);
            }
        } catch (Exception e) {
            Logger2.log(e);
        }
    }

    /**
     * Writes the keys that fromIntent reads, so a route rebuilt from the saved state matches this
     * one.
     */
    public void saveToBundle(Bundle bundle) {
        IntentData.putString(bundle, IntentExtraKey.CBG_TYPE, type);
        IntentData.putString(bundle, IntentExtraKey.CBG_REQ_CODE, reqCode);
        IntentData.putString(bundle, IntentExtraKey.CBG_CALLBACK_URL, callbackUrl);
        IntentData.putString(bundle, IntentExtraKey.CBG_CALLBACK_PKG_NAME, callbackPkg);
    }

    public boolean isUrlRoute() {
        return "1".equals(type);
    }

    /**
     * A lighter check than shouldRouteTo. Type "1" needs only a parseable callback URL and type
     * "2" only an installed package, with no allow list or signature check.
     */
    public boolean isAvailable(Context context) {
        if ("1".equals(type)) {
            return !TextUtils.isEmpty(callbackUrl) && parseUrlOrigin(callbackUrl) != null;
        } else if ("2".equals(type)) {
            return !TextUtils.isEmpty(callbackPkg) && PackageUtils.isAppInstalled(context, callbackPkg);
        }
        return false;
    }

    /**
     * For type "2", only the first cbgApps entry whose pkg_name equals callbackPkg is checked. A
     * listed package with a mismatched signature returns false even if a later entry would match,
     * and an unlisted package returns false.
     */
    public boolean shouldRouteTo(final Context context, final JSONArray cbgApps, final JSONArray allowedUrls, final JSONArray allowedUrlPatterns) {
        boolean ret = false;
        if ("1".equals(type)) {
            ret = isAllowedUrl(callbackUrl, allowedUrls, allowedUrlPatterns);
        } else if ("2".equals(type)) {
            if (TextUtils.isEmpty(callbackPkg)) {
                return false;
            }
            List<PkgSignature> apps = parseAppList(cbgApps);
            for (PkgSignature app : apps) {
                //找到cbgApps中对应的app
                if (TextUtils.equals(callbackPkg, app.pkgName)) {
                    boolean isInstalled = PackageUtils.isAppInstalled(context, callbackPkg);
                    // The signature is compared only when the package is installed.
                    boolean isSignMatched = isInstalled && PackageUtils.hasSignatureMatch(context, callbackPkg, app.pkgSign);
                    Logger2.log("MpayRoute: " + isInstalled + " " + isSignMatched);
                    ret = isInstalled && isSignMatched;
                    break;
                }
            }
        }
        return ret;
    }

    private final static List<PkgSignature> knownApps = new ArrayList<PkgSignature>() {{
        //正式版
        add(new PkgSignature("com.netease.cbg", "07f55e16bef6eb8a7ca20f2cffa222ce"));
        //内测版
        add(new PkgSignature("com.netease.cbg.debug", "2bb1856d44af5187570f47ee7a79fac1"));
    }};

    private final static List<UrlOrigin> allowedHosts = new ArrayList<UrlOrigin>() {{
        add(new UrlOrigin("https", "market.example"));
    }};

    private static final class PkgSignature {
        private final String pkgName;
        private final String pkgSign;

        public PkgSignature(String pkgName, String pkgSign) {
            this.pkgName = pkgName;
            this.pkgSign = pkgSign;
        }
    }

    /**
     * Value type for a URL origin. Equality compares scheme and host with TextUtils.equals, which
     * treats two nulls as equal.
     */
    private static final class UrlOrigin {
        private final String scheme;
        private final String host;

        public UrlOrigin(String scheme, String host) {
            this.scheme = scheme;
            this.host = host;
        }

        boolean isComplete() {
            return !TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            UrlOrigin urlOrigin = (UrlOrigin) o;
            return TextUtils.equals(scheme, urlOrigin.scheme) && TextUtils.equals(host, urlOrigin.host);
        }
    }
}
