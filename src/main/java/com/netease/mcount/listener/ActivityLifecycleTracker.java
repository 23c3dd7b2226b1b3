/*
 * Acts only on the resume and destroy callbacks. On resume it looks the activity up in
 * ActivityTrackerRegistry and checks that its helper belongs to this agent. It then hands the
 * window's decor view to ViewTracker, which hooks clickable views to the ClickTracker registered
 * for the agent. On destroy it drops the activity from the registry; the other callbacks do
 * nothing.
 */
package com.netease.mcount.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mcount.core.ActivityTrackerRegistry;
import com.netease.mcount.util.LogUtil2;

/**
 * Hooks the views of each resumed activity that registered a helper for this agent (its appKey
 * and libTag make the agent's key) and is not ignored; a helper whose forceReset is true has its
 * views hooked afresh on every resume. Destroyed activities leave the registry.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final String appKey;
    private final String appSecret;
    private final ClickTracker clickTracker;

    public ActivityLifecycleTracker(String appKey, String appSecret, ClickTracker clickTracker) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.clickTracker = clickTracker;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ITrackerHelper helper = ActivityTrackerRegistry.getInstance().get(activity);
        if (helper == null || helper.isIgnored()) return;
        // The helper's libTag takes the place of the agent's appSecret: a tracker built with "a"
        // and "b" makes "a_b", and it matches only a helper that returns appKey "a" and libTag
        // "b".
        if (!LogUtil2.makeKey(appKey, appSecret).equals(LogUtil2.makeKey(helper.getAppKey(), helper.getLibTag()))) return;
        View decor = activity.getWindow().getDecorView();
        // Clearing the tracked marks first makes hook treat every view as new and set a fresh
        // delegate; without it, views that are already tracked are skipped.
        if (helper.forceReset()) forgetAll(decor);
        ViewTracker.getInstance().hookViews(appKey, appSecret, decor);
    }

    private void forgetAll(View view) {
        clickTracker.forget(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) forgetAll(group.getChildAt(i));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityTrackerRegistry.getInstance().unregister(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
