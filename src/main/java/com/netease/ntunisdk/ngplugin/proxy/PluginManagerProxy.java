/*
 * Keeps one manager per SDK name in a static map and answers skin and text lookups from a
 * Resources object it holds. That object is set by initPlugin. If it is still unset, it is taken
 * from the application context of the first activity passed to getProxyActivity or
 * registerDynamic. Before either happens, drawable and colour lookups return null. Ids pass
 * through unchanged, the typeface is null, and sound calls do nothing beyond storing the volume.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * One plugin manager per SDK name. Skin and dynamic-text plugins are not loaded: the manager answers
 * with the app's own resources, ids, colours and texts, and the default typeface; sounds are not
 * played since no sound plugin is loaded.
 */
public final class PluginManagerProxy {
    /**
     * Only accessed inside the synchronized getInstance. Entries are never removed, so each name
     * keeps the same manager for the life of the process.
     */
    private static final Map<String, PluginManagerProxy> INSTANCES = new HashMap<>();

    private final String name;
    private Resources resources;
    private float playSoundVolume = 1.0f;

    private PluginManagerProxy(String name) {
        this.name = name;
    }

    public static synchronized PluginManagerProxy getInstance(String name) {
        PluginManagerProxy manager = INSTANCES.get(name);
        if (manager == null) {
            manager = new PluginManagerProxy(name);
            INSTANCES.put(name, manager);
        }
        return manager;
    }

    /** The activity to build views on; without a plugin that is the activity itself. */
    public Activity getProxyActivity(Activity activity) {
        remember(activity);
        return activity;
    }

    /**
     * Looks for the skin plugin package; none is shipped, so the app keeps its own resources and the
     * callback is told at once.
     */
    public void initPlugin(Activity activity, Resources resources, String pkgName, String tag,
                           SkinCheckInfo checkInfo, PluginCallback callback) {
        // Overwrites any Resources picked up earlier. A null argument clears them, and lookups
        // return null until remember fills them again.
        this.resources = resources;
        if (callback != null) {
            // Runs synchronously on the caller's thread, so code placed after initPlugin runs
            // after the callback.
            callback.onFinish();
        }
    }

    /** Registers a dynamic text set; with none loaded the handler names this manager. */
    public PluginHandler registerDynamic(Activity activity, String sdkName, String version, String defaultText,
                                         DynamicTextLanguage language, PluginCallback callback) {
        remember(activity);
        if (callback != null) {
            callback.onFinish();
        }
        // Returns a new handler on each call, named after this manager rather than after sdkName.
        return new PluginHandler(name);
    }

    public void loadSounds() {
    }

    public void playSound(int soundId) {
    }

    public void setPlaySoundVolume(float volume) {
        this.playSoundVolume = volume;
    }

    public void setTextColor(View view, int color) {
        // Views that are not TextViews, including null, are left unchanged.
        if (view instanceof android.widget.TextView) {
            ((android.widget.TextView) view).setTextColor(color);
        }
    }

    public int getId(int id) {
        return id;
    }

    public Typeface getTypeface() {
        return null;
    }

    public Drawable getDrawable(int id) {
        if (resources == null) {
            return null;
        }
        // Uses the theme-less getDrawable, so theme attributes inside the drawable are not
        // resolved; an unknown id throws Resources.NotFoundException.
        return resources.getDrawable(id);
    }

    public Integer getColor(int id) {
        if (resources == null) {
            return null;
        }
        // Returns a boxed value so null can mean there are no Resources yet; an unknown id throws
        // Resources.NotFoundException.
        return resources.getColor(id);
    }

    private void remember(Context context) {
        // Only fills an empty slot, and only from a non-null context. The stored Resources come
        // from the application context, not from the activity.
        if (resources == null && context != null) {
            resources = context.getApplicationContext().getResources();
        }
    }
}
