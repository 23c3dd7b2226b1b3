/*
 * A single shared instance maps each agent key to its ClickTracker. hookViews walks a view tree
 * depth-first from the given root and hands every clickable view that has a resource id and is not
 * yet tracked to that tracker. Nothing happens for an agent whose ClickTracker was never built.
 */
package com.netease.mcount.listener;

import android.view.View;
import android.view.ViewGroup;

import com.netease.mcount.core.ConfigStore;
import com.netease.mcount.util.LogUtil2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hooks every clickable view with an id in a view tree to the agent's ClickTracker; the button
 * name is the configure entry for the id's name, else the id's name.
 */
public class ViewTracker {
    private static final ViewTracker INSTANCE = new ViewTracker();

    private final Map<String, ClickTracker> trackers = new ConcurrentHashMap<String, ClickTracker>();

    public static ViewTracker getInstance() {
        return INSTANCE;
    }

    void register(String appKey, String appSecret, ClickTracker tracker) {
        trackers.put(LogUtil2.makeKey(appKey, appSecret), tracker);
    }

    public void hookViews(String appKey, String appSecret, View view) {
        ClickTracker tracker = trackers.get(LogUtil2.makeKey(appKey, appSecret));
        if (tracker == null || view == null) return;
        hook(tracker, ConfigStore.getConfigure(appKey, appSecret), view);
    }

    private void hook(ClickTracker tracker, org.json.JSONObject configure, View view) {
        // Views that are already tracked are skipped, so their delegate and name stay as they were
        // set.
        if (view.isClickable() && view.getId() != View.NO_ID && !tracker.isTracked(view)) {
            String name = idName(view);
            // With configure {"btn_ok": "OK"}, a view whose id name is btn_ok reports "OK";
            // without that entry it reports "btn_ok".
            if (name != null) tracker.trackView(view, configure.optString(name, name));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) hook(tracker, configure, group.getChildAt(i));
        }
    }

    private static String idName(View view) {
        try {
            // An id with no resource entry, such as one generated at runtime, throws here; the
            // view is then left unhooked, but its children are still visited.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
