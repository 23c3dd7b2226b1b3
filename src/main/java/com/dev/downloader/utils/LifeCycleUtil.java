/*
 * Counts started activities across the app and posts message -205 to the client worker whenever
 * the count crosses zero in either direction.
 */
package com.dev.downloader.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dev.downloader.thread.Worker;

/**
 * Tells the running jobs (-205) when the app goes to the background or comes back, so the reports
 * record the app switch.
 */
public class LifeCycleUtil {
    /**
     * Guards against registering twice. If the context's application context isn't an Application,
     * nothing is registered and a later call may try again.
     */
    private static boolean registered = false;
    /**
     * Started minus stopped activities. For example: A starts (count 1, message sent), B starts
     * (2), A stops (1), B stops (0, message sent).
     */
    private static int started = 0;

    public static synchronized void registerLifeCycle(Context context) {
        if (registered || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        registered = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (0 == started++) {
                    Worker.getClientInstance().sendEmptyMessage(-205);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (0 == --started) {
                    Worker.getClientInstance().sendEmptyMessage(-205);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
