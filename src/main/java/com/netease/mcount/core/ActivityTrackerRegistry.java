/*
 * Singleton map from each activity to its ITrackerHelper, with every access synchronized on the
 * instance. The WeakHashMap lets a finished activity be collected even if unregister was never
 * called, and its entry then disappears.
 */
package com.netease.mcount.core;

import android.app.Activity;

import com.netease.mcount.listener.ITrackerHelper;

import java.util.Map;
import java.util.WeakHashMap;

/** Which activities registered a tracker helper; held weakly. */
public class ActivityTrackerRegistry {
    private static final ActivityTrackerRegistry INSTANCE = new ActivityTrackerRegistry();

    private final Map<Activity, ITrackerHelper> helpers = new WeakHashMap<Activity, ITrackerHelper>();

    public static ActivityTrackerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity, ITrackerHelper helper) {
        // Null arguments are ignored. Registering the same activity again replaces its earlier
        // helper.
        if (activity != null && helper != null) helpers.put(activity, helper);
    }

    public synchronized void unregister(Activity activity) {
        helpers.remove(activity);
    }

    public synchronized ITrackerHelper get(Activity activity) {
        return helpers.get(activity);
    }
}
