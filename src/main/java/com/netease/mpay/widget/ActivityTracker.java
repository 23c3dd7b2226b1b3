/*
 * Keeps one registry of live activities, keyed by their hash codes, and tracks which activity is
 * current and which was registered first. register adds the calling activity and subscribes the
 * tracker to application lifecycle callbacks. After that, created activities are added, a resumed
 * activity becomes current and fires its resume callback, and finishing or destroyed activities
 * are removed. Removing the last tracked activity calls reset, which clears the state, unregisters
 * the callbacks and drops the singleton, so the next getInstance call builds a new tracker.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks{

    /**
     * Insertion-ordered map from activity id to activity. It stays null until register runs, and
     * while it is null onActivityCreated adds nothing.
     */
    private Map<Integer, Activity> activities;

    private SparseArray<ResumeCallback> resumeCallbacks; // callback
    /**
     * Id of the activity passed to register; isRootActivity compares against it.
     */
    private int firstActivityId;
    private int currentActivityId;

    private synchronized Activity getTopActivity() {
        if (activities != null && activities.size() > 0) {
            // The last entry in insertion order is the most recently added activity. A put for a
            // key that is already present keeps its original position, so re-adding an activity
            // does not move it to the top.
            Map.Entry<Integer, Activity> e = (Map.Entry<Integer, Activity>)activities.entrySet().toArray()[activities.size() - 1];
            return e.getValue();
        }
        return null;
    }

    private synchronized void removeActivity(Activity activity) {
        int activityId = getActivityId(activity);

        if (currentActivityId == activityId) {
            currentActivityId = 0;
        }
        if (resumeCallbacks != null) {
            resumeCallbacks.remove(activityId);
        }
        if (activities != null) {
            activities.remove(Integer.valueOf(activityId));
            // After a removal, the current id falls back to the newest remaining activity, or to 0
            // (the id given for null) when none is left.
            currentActivityId = getActivityId(getTopActivity());

            // This removal can run on pause, on stop and on destroy for the same activity; an id
            // that is already gone is ignored by both remove calls.
            if (activities.size() == 0) {
                reset(activity == null ? null : activity.getApplication());
            }
        }
    }
    public Activity getActivity(int activityId) {
        return activities == null ? null : activities.get(Integer.valueOf(activityId));
    }

    public synchronized void register(Activity activity) {
        if (activity == null) return;
        // Only the first call on an instance has any effect. reset clears the map but does not
        // null it, so a reset tracker ignores later register calls; getInstance supplies a new
        // tracker instead.
        if (activities == null) {
            firstActivityId = getActivityId(activity);
            currentActivityId = firstActivityId;
            activities = new LinkedHashMap<Integer, Activity>();
            activities.put(currentActivityId, activity);
            resumeCallbacks = null;

            // Lifecycle events reach the tracker only after this subscription, so activities
            // created before register are missing from the map, apart from the registering one.
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public void setResumeCallback(Activity activity, ResumeCallback resumeCallback) {
        if (this.resumeCallbacks == null) {
            this.resumeCallbacks = new SparseArray<ResumeCallback>();
        }
        // Callbacks are keyed by activity id, so each activity holds at most one callback and a
        // later call replaces it.
        this.resumeCallbacks.put(getActivityId(activity), resumeCallback);
    }

    public synchronized void reset(Application application) {
        if (this.activities != null) {
            this.activities.clear();
        }
        if (this.resumeCallbacks != null) {
            this.resumeCallbacks.clear();
        }
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        ActivityTracker.instance = null;
    }
    public int getActivityId(Activity activity) {
        // Ids are hash codes, and 0 stands for null.
        return activity == null ? 0 : activity.hashCode();
    }
    public Activity getCurrentActivity() {
        return this.activities == null ? null : this.activities.get(Integer.valueOf(currentActivityId));
    }
    public int getCurrentActivityId() {
        return this.currentActivityId;
    }
    public boolean isRootActivity(Activity activity) {
        return (activity != null) && (getActivityId(activity) == firstActivityId);
    }

    public void removeResumeCallback(Activity activity) {
        if (this.resumeCallbacks != null) {
            this.resumeCallbacks.remove(getActivityId(activity));
        }
    }

    /**
     * Activity Lifecycle entry
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivityId = getActivityId(activity);
        if (activities != null) {
            activities.put(currentActivityId, activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity != null && activity.isFinishing()){
            removeActivity(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A finishing activity is removed as soon as it pauses, so the next activity becomes
        // current before the finishing one is destroyed.
        if (activity != null && activity.isFinishing()){
            removeActivity(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The resumed activity becomes current even if it is not in the map; in that case
        // getCurrentActivity returns null.
        currentActivityId = getActivityId(activity);
        ResumeCallback cb = null;
        if (this.resumeCallbacks != null) {
            cb = resumeCallbacks.get(currentActivityId);
        }
        if (cb != null) {
            cb.onResume();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);

    }


    public interface ResumeCallback {
        void onResume();
    }

    /**
     * Created lazily by getInstance and cleared by reset.
     */
    private static ActivityTracker instance;

    public static synchronized ActivityTracker getInstance() {
        if (ActivityTracker.instance == null) {
            ActivityTracker.instance = new ActivityTracker();
        }
        return ActivityTracker.instance;
    }
}
