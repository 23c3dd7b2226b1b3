/*
 * Answers, mostly by reflection, what the running build and device offer. isClassPresent probes a
 * class name. Login platforms are decided by isPlatformAvailable, which passes built-in types at
 * once and otherwise needs both the platform's class from PLATFORM_SDK and a non-null parameter
 * from getPlatformParam. The rest are stateless helpers that the pages call: locale and scene
 * checks, orientation mapping, themed dialogs, window flags, and context unwrapping to reach the
 * Activity. The only state is the static type-to-class map, filled once when the class loads.
 */
package com.netease.mpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Window;
import android.view.WindowManager;

import com.netease.mpay.auth.WeiboAuthParam;
import com.netease.ntunisdk.netease.NeteaseConsts;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What this build and device offer: which login platforms can be used (their SDK is in the build
 * and the game gives their parameters), which optional SDKs are present, and the window and
 * orientation helpers the pages share.
 */
public class SdkAvailability {
    /** Login types that need no platform SDK: account (1), guest (2), mobile (7, 14). */
    private static final int[] BUILT_IN = {1, 2, 7, 14};

    /**
     * Maps a login type to a class that only that platform's SDK provides; a type missing from
     * this map never counts as present.
     */
    private static final Map<Integer, String> PLATFORM_SDK = new HashMap<Integer, String>();

    static {
        PLATFORM_SDK.put(3, "com.sina.weibo.sdk.openapi.WBAPIFactory");
        PLATFORM_SDK.put(4, "com.facebook.login.LoginManager");
        PLATFORM_SDK.put(5, "com.google.android.gms.auth.api.Auth");
        PLATFORM_SDK.put(9, "com.tencent.mm.opensdk.openapi.WXAPIFactory");
        PLATFORM_SDK.put(10, "com.tencent.tauth.Tencent");
        PLATFORM_SDK.put(18, "com.blizzard.mobile.auth.MobileAuth");
        PLATFORM_SDK.put(19, "im.yixin.sdk.api.YXAPIFactory");
        PLATFORM_SDK.put(21, "com.bytedance.ttgame.tob.common.host.api.GBCommonSDK");
        PLATFORM_SDK.put(23, "com.mostone.open.sdk.MAuthApi");
        PLATFORM_SDK.put(20001, "com.alipay.sdk.app.OpenAuthTask");
    }

    private static boolean isClassPresent(String name) {
        try {
            // Class.forName also initializes the class and runs its static code. Any Throwable,
            // such as ClassNotFoundException or a linkage error, is read as the class being
            // absent.
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    // ---- platforms ----

    /**
     * The game's parameter for a login platform (its app id or key object): the main channel's
     * props under the netease channel's keys. None where the game gives none (this game's config
     * gives none).
     */
    public static Object getPlatformParam(Context context, int type) {
        com.netease.ntunisdk.base.GamerInterface sdk = com.netease.ntunisdk.base.SdkMgr.getInst();
        // Without a main SDK instance, no platform has a parameter.
        if (sdk == null) {
            return null;
        }
        switch (type) {
            case 3: {
                String appKey = prop(sdk, NeteaseConsts.WEIBO_APP_KEY);
                // The redirect URI may be null; only the app key decides whether type 3 gets a
                // parameter.
                return appKey != null ? new WeiboAuthParam(appKey, prop(sdk, NeteaseConsts.WEIBO_REDIRECT_URI)) : null;
            }
            case 9:
                return prop(sdk, NeteaseConsts.WECHAT_APP_KEY);
            case 10:
                return prop(sdk, NeteaseConsts.QQ_APP_ID);
            case 20001:
                return prop(sdk, NeteaseConsts.ALIPAY_APP_ID);
            // Types 4, 5, 18, 19, 21 and 23 land here, so isPlatformAvailable is false for them
            // even when their SDK class is present.
            default:
                return null;
        }
    }

    private static String prop(com.netease.ntunisdk.base.GamerInterface sdk, String key) {
        String value = sdk.getPropStr(key);
        // Empty values become null, so callers only need to test for null.
        return value == null || value.isEmpty() ? null : value;
    }

    public static String getOauthClientParam(Context context, int type) {
        Object param = getPlatformParam(context, type);
        // Gives the text form of the parameter through String.valueOf, while a null parameter
        // stays null rather than becoming the text null.
        return param != null ? String.valueOf(param) : null;
    }

    public static boolean isPlatformSdkPresent(Context context, int type) {
        String clazz = PLATFORM_SDK.get(type);
        return clazz != null && isClassPresent(clazz);
    }

    public static boolean isPlatformAvailable(Context context, int type) {
        // Built-in types pass with no SDK or parameter check. For example, type 7 is true at once,
        // while type 9 needs its class to load and a non-empty WECHAT_APP_KEY prop.
        for (int t : BUILT_IN) {
            if (t == type) {
                return true;
            }
        }
        return isPlatformSdkPresent(context, type) && getPlatformParam(context, type) != null;
    }

    public static boolean isWeixinPaySupported(Context context) {
        // Weixin pay support is the same test as login type 9.
        return isPlatformAvailable(context, 9);
    }

    // ---- optional SDKs ----

    public static boolean isDoulinkAvailable() {
        return isClassPresent("com.bytedance.ttgame.tob.doulink.DoulinkSDK");
    }

    public static boolean isDouyinLinkAvailable() {
        // Gives the same answer as isDoulinkAvailable, since both probe one class.
        return isDoulinkAvailable();
    }

    public static boolean isFaceDetectAvailable() {
        return isClassPresent("com.netease.glfacedetect.GLFaceDetectSDK");
    }

    public static boolean isFaceDetectSupported() {
        // Gives the same answer as isFaceDetectAvailable.
        return isFaceDetectAvailable();
    }

    public static boolean isAliveDetectorAvailable() {
        return isClassPresent("com.netease.nis.alivedetected.AliveDetector");
    }

    public static boolean isAntiAddictionAvailable() {
        return isClassPresent("com.netease.ntunisdk.aas.AntiAddiction");
    }

    public static boolean isRelatedLoginAvailable() {
        return isClassPresent("com.netease.mobile.link.MobileLink");
    }

    public static boolean isModulesManagerPresent() {
        return isClassPresent("com.netease.ntunisdk.modules.api.ModulesManager");
    }

    public static boolean isEpaySdkSupported() {
        return isClassPresent("com.netease.epay.sdk.core.EpayHelper");
    }

    /** The UniSDK main channel is in the build: the game's own protocol handling applies. */
    public static boolean isNeteaseSdkBundled() {
        return isClassPresent("com.netease.ntunisdk.SdkNetease");
    }

    public static boolean isSdkNeteasePresent() {
        // Gives the same answer as isNeteaseSdkBundled.
        return isNeteaseSdkBundled();
    }

    public static boolean isChineseRegion(Context context) {
        // Reads the locale from the device configuration. Any locale whose country is CN counts,
        // whatever its language, and a null locale does not.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "CN".equalsIgnoreCase(locale.getCountry());
    }

    public static boolean isEnabledForScene(Collection<String> scenes, String scene) {
        // A null scene set or a null scene means the feature is not enabled.
        return scenes != null && scene != null && scenes.contains(scene);
    }

    // ---- window and orientation ----

    public static boolean isLandscapeResource(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether the screen stands as the game's orientation setting asks (any way when it asks none):
     * pages that wait for it (DeferredViewHolder) show once it does.
     */
    public static boolean isLandscapeForConfig(Context context, MpayConfig config) {
        if (config != null) {
            switch (config.mScreenOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                    // For example, a config of SCREEN_ORIENTATION_LANDSCAPE while the device still
                    // stands in portrait gives false.
                    return isLandscapeResource(context);
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                    return !isLandscapeResource(context);
                default:
                    break;
            }
        }
        // A null config, or an orientation that names no side (unspecified, sensor, and so on),
        // gives true.
        return true;
    }

    /** The game's orientation setting as the web pages take it: 1 landscape, 2 portrait, 0 free. */
    public static int toActivityOrientation(int screenOrientation) {
        // For example, SENSOR_PORTRAIT gives 2, and SCREEN_ORIENTATION_UNSPECIFIED, the MpayConfig
        // default, gives 0.
        switch (screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return 1;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return 2;
            default:
                return 0;
        }
    }

    public static void setOrientationSafely(Activity activity, int orientation) {
        try {
            // If the call fails, the activity keeps its previous orientation and the error only
            // goes to the log.
            activity.setRequestedOrientation(orientation);
        } catch (Exception e) {
            // translucent windows on API 26 refuse a fixed orientation
            Logger2.logException(e);
        }
    }

    public static void applyLoginTheme(Activity activity) {
        // This must run before the content view is set for the theme to take effect; the style id
        // is mapped through PluginHelper.getResourceId.
        activity.setTheme(PluginHelper.getResourceId(R.style.NeteaseMpay_Login_LoginTheme));
    }

    /** A window over a full-screen game stays full screen. */
    public static void applyWindowStyle(Context context, Window window) {
        // A context with no Activity underneath, or a null window, leaves the window unchanged.
        Activity activity = unwrapActivity(context);
        if (window == null || activity == null || activity.getWindow() == null) {
            return;
        }
        // Only FLAG_FULLSCREEN is copied, and it is only ever added, never cleared.
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static Dialog createAlertDialog(Activity activity, boolean cancelable) {
        // Every dialog made here uses the progress dialog style, mapped through
        // PluginHelper.getResourceId.
        Dialog dialog = new Dialog(activity, PluginHelper.getResourceId(R.style.NeteaseMpay_Login_ProgressDialog));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static Context unwrapContext(Context context) {
        Context c = context;
        // Peels off wrappers until it reaches an Activity, a non-wrapper, or a wrapper whose base
        // is null or itself; that last test stops an endless loop. For example, a
        // ContextThemeWrapper around an Activity yields that Activity.
        while (c instanceof ContextWrapper && !(c instanceof Activity) && ((ContextWrapper) c).getBaseContext() != null
                && ((ContextWrapper) c).getBaseContext() != c) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    public static Activity unwrapActivity(Context context) {
        Context c = unwrapContext(context);
        // Returns null when the chain ends at anything other than an Activity, as it does for the
        // application context.
        return c instanceof Activity ? (Activity) c : null;
    }
}
