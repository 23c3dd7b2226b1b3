/*
 * Tracks activity lifecycles for the whole application and turns them into game-quit, pause/resume
 * and foreground/background signals. Once init registers the singleton, createdCount reaching zero
 * calls AntiAddiction.onGameQuit. startedCount drives the listener notices: the first start makes
 * the app foreground, and a stop schedules a check 500 ms later that reports background only if no
 * activity has started by then. Pause and resume of each activity are forwarded to AntiAddiction.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Set by init and cleared when the last created activity is destroyed.
     */
    private static boolean initialized = false;
    private int createdCount = 0;

    /**
     * A synchronized list, so adds from different threads do not corrupt it.
     */
    private List<ForegroundListener> listeners = Collections.synchronizedList(new ArrayList<ForegroundListener>());

    private ForegroundMonitor() {
        handler = new Handler(Looper.getMainLooper());
    }

    private boolean inForeground;
    private int startedCount;
    private Handler handler;

    /**
     * The hash code tells apart instances of the same activity class in logs.
     */
    private String describeActivity(Activity activity) {
        return activity.getClass().getSimpleName() + ' ' + activity.hashCode();
    }

    private void notifyListeners(Activity activity, boolean isForeground) {
        for (ForegroundListener listener : listeners) {
            if (isForeground) {
                listener.onForeground(activity);
            } else {
                listener.onBackground(activity);
            }
        }
    }

    public static void init(Application application) {
        initialized = true;
        application.registerActivityLifecycleCallbacks(ForegroundMonitor.getInstance());
    }

    /**
     * Null and already-registered listeners, compared by equals, are ignored, so each listener
     * gets one notice per change.
     */
    public static void addListener(ForegroundListener listener) {
        if (listener == null) {
            return;
        }

        if (getInstance().listeners.contains(listener)) {
            return;
        }

        getInstance().listeners.add(listener);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static ForegroundMonitor instance = new ForegroundMonitor();
    }

    private static ForegroundMonitor getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdCount++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdCount--;
        // Zero means every activity created since registration has been destroyed, and that is
        // treated as the game quitting.
        if (createdCount == 0) {
            Logger2.log("game quit!");
            AntiAddiction.getInstance().onGameQuit();
            initialized = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger2.log("onActivityPaused: " + describeActivity(activity));
        AntiAddiction.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger2.log("onActivityResumed: " + describeActivity(activity));
        AntiAddiction.getInstance().onActivityResume(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger2.log("onActivityStarted: " + describeActivity(activity));
        startedCount++;
        // Only the change from not started to started is reported; further starts while in the
        // foreground send no notice.
        if (!inForeground && startedCount > 0) {
            inForeground = true;
            notifyListeners(activity, true);
        }
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        Logger2.log("onActivityStopped: " + describeActivity(activity));
        startedCount--;
        // The check runs on the main looper, the same thread as the lifecycle callbacks. If a
        // start arrives within 500 ms, startedCount is above zero when the check runs, so the
        // background notice is skipped.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inForeground && startedCount == 0) {
                    inForeground = false;
                    notifyListeners(activity, false);
                }
            }
        }, 500);
    }

    public interface ForegroundListener {
        void onBackground(Activity activity);

        void onForeground(Activity activity);
    }
}
