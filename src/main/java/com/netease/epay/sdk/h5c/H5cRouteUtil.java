/*
 * Resolves the H5C URL for a scene name by checking three sources in order: routes held in
 * BaseData, routes cached in SharedPreferences, and a built-in JSON table. saveH5cRoutes fills the
 * cache, storing each URL together with an MD5 of its Base64 form. getH5cUrlFromSp returns an
 * entry only when that stored value still matches. Each fallback step reports its own code through
 * ExceptionUtil.uploadSentry, and every method catches its own exceptions and reports them with a
 * code.
 */
package com.netease.epay.sdk.h5c;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.H5cRoute;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.SdkBase64;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

public class H5cRouteUtil {

    /**
     * Built-in scene-to-URL table used as the last fallback. It is parsed again on every lookup,
     * and because it is not final it can be replaced at runtime.
     */
    public static String DEFAULT_H5C_ROUTES = "{\n" +
            "  \"card.add\": \"https://wallet.example/h5Main/bind-card/home\",\n" +
            "  \"account.bind\": \"https://wallet.example/h5Main/h5Main/account/bind/auth\",\n" +
            "  \"pay.passwdFree.open\": \"https://wallet.example/h5Main/password-free/open\",\n" +
            "  \"renewal.pureOpen\": \"https://wallet.example/h5Main/cloud-music/auth\",\n" +
            "  \"pay.common\": \"https://wallet.example/cashier/m/redirectCashier?requestFsTransparent\",\n" +
            "  \"trade.record\": \"https://wallet.example/h5Main/red-packet/trading-record/list\",\n" +
            "  \"account.logout\": \"https://help.wallet.example/h5/#/logoutStatement?requestNativeTitleBar\"\n" +
            "}";
    private static final String H5C_ROUTES_SP_NAME = "_nep_h5c_routes_";


    /**
     * Returns the URL of the first route for the scene whose hitResult is above 0, or null. Unlike
     * getH5cUrlFromMemory, it skips routes that are not hit.
     */
    public static String getDemoteH5cUrl(String scene) {
        try {
            List<H5cRoute> h5cRoutes = BaseData.h5cRoutes;
            if (h5cRoutes == null || h5cRoutes.isEmpty()) {
                return null;
            }
            for (H5cRoute route : h5cRoutes) {
                if (TextUtils.equals(scene, route.scene) && route.hitResult > 0) {
                    return route.h5Url;
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C19");
        }
        return null;
    }

    public static String getH5cUrl(Context context, String scene) {
        try {
            if (TextUtils.isEmpty(scene)) {
                ExceptionUtil.uploadSentry("EP5C10");
                return null;
            }
            String h5cUrl;
            h5cUrl = getH5cUrlFromMemory(scene);
            // An empty or null URL at any step falls through to the next source.
            if (!TextUtils.isEmpty(h5cUrl)) {
                return h5cUrl;
            }
            ExceptionUtil.uploadSentry("EP5C11");
            h5cUrl = getH5cUrlFromSp(context, scene);
            if (!TextUtils.isEmpty(h5cUrl)) {
                return h5cUrl;
            }
            ExceptionUtil.uploadSentry("EP5C12");
            // optString returns an empty string for a missing key, so an unknown scene yields ""
            // here rather than null.
            h5cUrl = getH5cUrlFromDefaultRoutes(scene);
            return h5cUrl;
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C13");
        }
        return null;
    }

    private static String getH5cUrlFromDefaultRoutes(String scene) {
        try {
            JSONObject routes = new JSONObject(DEFAULT_H5C_ROUTES);
            return routes.optString(scene);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C16");
        }
        return null;
    }

    private static String getH5cUrlFromMemory(String scene) {
        try {
            List<H5cRoute> h5cRoutes = BaseData.h5cRoutes;
            if (h5cRoutes == null || h5cRoutes.isEmpty()) {
                return null;
            }

            // Takes the first route for the scene whatever its hitResult. If that route's URL is
            // empty, getH5cUrl moves on to the cache.
            for (H5cRoute route : h5cRoutes) {
                if (TextUtils.equals(scene, route.scene)) {
                    return route.h5Url;
                }
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C14");
        }
        return null;
    }

    private static String getH5cUrlFromSp(Context context, String scene) {
        try {
            if (context == null) {
                // With a null context, the current tracked activity is used. If that is also null,
                // the next call throws and the catch returns null.
                context = FrameworkActivityManager.getInstance().currentActivity();
            }
            SharedPreferences routeSp = context.getSharedPreferences(H5C_ROUTES_SP_NAME, Context.MODE_PRIVATE);
            String url = routeSp.getString(scene, "");
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // Each URL has a companion key, scene + "_s", holding its signature. A missing
            // signature makes the whole entry count as absent.
            String signature = routeSp.getString(scene + "_s", "");
            if (TextUtils.isEmpty(signature)) {
                return null;
            }
            // Recomputes MD5 over the Base64 of the URL's UTF-8 bytes, the same derivation
            // saveH5cRoutes uses. A mismatch returns null.
            boolean valid = TextUtils.equals(signature, DigestUtil.getMD5(SdkBase64.encode(url.getBytes(StandardCharsets.UTF_8))));
            if (valid) {
                return url;
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C15");
        }
        return null;
    }


    public static void saveH5cRoutes(Context context, List<H5cRoute> routes) {
        try {
            if (routes == null || routes.isEmpty()) {
                return;
            }
            if (context == null) {
                context = FrameworkActivityManager.getInstance().currentActivity();
            }
            SharedPreferences routeSp = context.getSharedPreferences(H5C_ROUTES_SP_NAME, Context.MODE_PRIVATE);
            // Clearing first stops scenes missing from the new list from lingering in the cache.
            routeSp.edit().clear().apply();
            SharedPreferences.Editor editor = routeSp.edit();
            for (H5cRoute route : routes) {
                String h5Url = route.h5Url;
                // If a route's h5Url is null, getBytes throws inside the loop, the catch skips the
                // final apply, and the store is left cleared.
                String signature = DigestUtil.getMD5(SdkBase64.encode(h5Url.getBytes(StandardCharsets.UTF_8)));
                editor.putString(route.scene, h5Url)
                        .putString(route.scene + "_s", signature);
            }
            editor.apply();
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP5C17");
        }
    }
}
