/*
 * FragmentActivity base whose plugin hooks reduce to identity: the origin activity is the activity
 * itself, the handler has an empty name, and the origin resources come straight from the
 * superclass.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import android.app.Activity;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.ngplugin.common.PluginHandler;

/**
 * Base of the SDK's host activities. A skin plugin would swap the resources the activity draws from;
 * no plugin is loaded here, so the activity is its own origin and uses its own resources.
 */
public class PluginActivityProxy extends FragmentActivity {

    /** The activity the plugin host wraps: this one, since nothing is wrapped. */
    public Activity getOriginActivity() {
        return this;
    }

    /** The plugin set this activity draws from; subclasses name theirs. */
    public PluginHandler getPluginHandler() {
        return new PluginHandler("");
    }

    /** The activity's own resources, without any skin. */
    public Resources getOriginResources() {
        // Calling super directly means a subclass that overrides getResources cannot change what
        // this returns.
        return super.getResources();
    }
}
