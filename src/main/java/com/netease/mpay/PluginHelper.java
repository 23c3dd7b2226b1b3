/*
 * Static facade over the plugin framework: each call looks up the PluginManagerProxy for one fixed
 * name and forwards text, skin, sound, font, drawable and color requests to it. Two pieces of
 * state are shared. One is a replaceable PluginHandler, which initTextDynamic overwrites with the
 * handler returned by dynamic-text registration. The other is a fixed skin check descriptor that
 * initSkinPlugin passes along. Sounds are loaded only inside the skin init completion callback,
 * after the caller's own callback.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.mpay.context.SdkContext;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.proxy.PluginManagerProxy;
import com.netease.ntunisdk.ngplugin.proxy.PluginTextProxy;

public class PluginHelper {
    private static final String[] skinSignatures = {"ca095b86cafb6522b55f8526445c5898"};
    /**
     * Built once from the signature array and passed unchanged to every initSkinPlugin call.
     */
    private static final SkinCheckInfo skinCheckInfo = new SkinCheckInfo(500L, "5.7.0", skinSignatures, true);
    /**
     * Starts as a handler built with the same name used for the proxy lookup; setPluginHandler
     * replaces it.
     */
    private static PluginHandler pluginHandler = new PluginHandler("Mpay");

    public static Activity getProxyActivity2(Activity activity) {
        return getPluginManager().getProxyActivity(activity);
    }

    public static PluginHandler getPluginHandler() {
        return pluginHandler;
    }

    /**
     * Uses the SDK-wide context rather than one from the caller, and returns an empty string when
     * none is set yet.
     */
    public static String getString(int id) {
        Context context = SdkContext.getInstance().getContext();
        if (context == null) {
            return "";
        }
        return PluginTextProxy.getString(context, id);
    }

    public static String getText(Context context, int id) {
        return PluginTextProxy.getString(context, id);
    }

    public static String getFormattedText(Context context, int id, Object... params) {
        return PluginTextProxy.getString(context, id, params);
    }

    public static void setSoundVolume(float volume) {
        getPluginManager().setPlaySoundVolume(volume);
    }

    public static void initSkinPlugin(Activity activity, final PluginCallback callback) {
        Logger2.debug("initSkinPlugin");
        getPluginManager().initPlugin(activity, activity.getResources(),
                "mpay.pkg", GlobalConfig.defaultTag, skinCheckInfo, new PluginCallback() {
                    @Override
                    public void onFinish() {
                        // The caller's callback runs first, so if it throws the sounds are not
                        // loaded.
                        callback.onFinish();
                        getPluginManager().loadSounds();
                    }
                });
    }

    public static void setTextColor2(View view, int color) {
        getPluginManager().setTextColor(view, color);
    }

    public static void setPluginHandler(PluginHandler handler) {
        pluginHandler = handler;
    }

    public static int getResourceId(int id) {
        return getPluginManager().getId(id);
    }

    /**
     * Looked up on each call rather than cached in this class.
     */
    public static PluginManagerProxy getPluginManager() {
        return PluginManagerProxy.getInstance("Mpay");
    }

    public static void initTextDynamic(Activity activity) {
        Logger2.debug("initTextDynamic");
        // The handler returned by registration replaces the current one, so getPluginHandler
        // reflects the latest registration.
        setPluginHandler(getPluginManager().registerDynamic(activity, "netease", "5.7.1", GlobalConfig.emptyText, DynamicTextLanguage.ZH_CN, null));
    }

    public static Typeface getTypeface2() {
        return getPluginManager().getTypeface();
    }

    public static void playSound2(int soundId) {
        getPluginManager().playSound(soundId);
    }

    public static Drawable getDrawable2(int id) {
        return getPluginManager().getDrawable(id);
    }

    public static Integer getColor2(int id) {
        return getPluginManager().getColor(id);
    }
}
