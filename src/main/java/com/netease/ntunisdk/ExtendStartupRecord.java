/*
 * Measures app launch and background-to-foreground durations and reports them to SdkMgr as integer
 * properties. onAttachBaseContext stamps the start time, registers a process-lifecycle observer
 * and flips a persisted first-launch flag. The observer passes ON_START to onLifecycleStart and
 * ON_RESUME to onLifecycleResume, while onRestart is called from outside. onLifecycleResume turns
 * the stamps into millisecond intervals and resets them. While SdkMgr has no instance, setPropInt
 * holds values in unsetMap and replays them later; onAttachBaseContext must run before the first
 * resume because it creates the preferences and map used there.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.netease.ntunisdk.base.SdkMgr;

import java.util.HashMap;
import java.util.Map;

/**
 时间点：
 - Attach Base Context：time1
 - Restart：time2_1
 - Lifecycle `ON_START`：time2_2
 - Lifecycle `ON_RESUME`

 耗时：
 - 首次启动（APP_TIME_INTERVAL_FIRST_LAUNCH_MS）：`ON_RESUME - Attach Base Context`，仅首次启动时记录并保存
 - 当次启动（APP_TIME_INTERVAL_CURRENT_LAUNCH_MS）：`ON_RESUME - Attach Base Context`
 - 切换到前台（APP_TIME_INTERVAL_BG_TO_FG_MS）：`ON_RESUME - Min(Restart, ON_START)`
 */
public class ExtendStartupRecord {
    private static final String TAG = "ExtendStartupRecord";

    private static final String APP_TIME_INTERVAL_FIRST_LAUNCH_MS = "APP_TIME_INTERVAL_FIRST_LAUNCH_MS";
    private static final String APP_TIME_INTERVAL_CURRENT_LAUNCH_MS = "APP_TIME_INTERVAL_CURRENT_LAUNCH_MS";
    private static final String APP_TIME_INTERVAL_BG_TO_FG_MS = "APP_TIME_INTERVAL_BG_TO_FG_MS";

    private static final String KEY_IS_FIRST = "IS_FIRST";
    private static final String KEY_FIRST_MS = "FIRST_MS";

    /**
     * Attach timestamp; nonzero means the launch interval is still pending, and onLifecycleResume
     * zeroes it so only the first resume of the process reports launch times.
     */
    private static long time1;
    /**
     * Restart timestamp; together with time2_2 it marks the start of a return to foreground, and
     * both are zeroed once reported.
     */
    private static long time2_1;
    private static long time2_2;
    private static SharedPreferences sharedPreferences;
    /**
     * Holds properties that could not be sent because SdkMgr had no instance; a later value for
     * the same key replaces the earlier one.
     */
    private static HashMap<String, Integer> unsetMap;
    private static boolean isFirst;

    static void onAttachBaseContext(Context ctx) {
        time1 = System.currentTimeMillis();
        Log.i(TAG, "onAttachBaseContext, " + time1);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ExtAppObserver());

        sharedPreferences = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // Defaults to true, so only an attach with no stored flag sees true; the flag is written
        // false at once for every later process.
        isFirst = sharedPreferences.getBoolean(KEY_IS_FIRST, true);
        sharedPreferences.edit().putBoolean(KEY_IS_FIRST, false).apply();
        unsetMap = new HashMap<>();

        Log.i(TAG, "onAttachBaseContext-end, " + (System.currentTimeMillis() - time1));
    }

    private static class ExtAppObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        private void onAny() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        private void onCreate() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private void onPause() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private void onStop() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private void onStart() {
            Log.i(TAG, "ON_START, " + System.currentTimeMillis());
            onLifecycleStart();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        private void onResume() {
            Log.i(TAG, "ON_RESUME, " + System.currentTimeMillis());
            onLifecycleResume();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void onDestroy() {
        }
    }

    /**
     * Sends the value first, then flushes anything buffered earlier; without an SdkMgr instance
     * the value is buffered instead.
     */
    static void setPropInt(String key, int value) {
        if (null != SdkMgr.getInst()) {
            SdkMgr.getInst().setPropInt(key, value);

            if (null != unsetMap && !unsetMap.isEmpty()) {
                for (Map.Entry<String, Integer> item: unsetMap.entrySet()) {
                    SdkMgr.getInst().setPropInt(item.getKey(), item.getValue());
                }
                unsetMap.clear();
            }

        } else {
            Log.e(TAG, "null == SdkMgr.getInst()");
            unsetMap.put(key, value);
        }
    }

    /**
     * Replays buffered properties to SdkMgr and empties the buffer.
     */
    static void rewrite() {
        if (null != unsetMap && !unsetMap.isEmpty()) {
            for (Map.Entry<String, Integer> item: unsetMap.entrySet()) {
                SdkMgr.getInst().setPropInt(item.getKey(), item.getValue());
            }
            unsetMap.clear();
        }
    }

    static void onLifecycleResume() {
        long now = System.currentTimeMillis();
        Log.i(TAG, "onLifecycleResume, " + now);
        if (0 < time1) {
            // Clamped to at least 1 ms, so a clock change that puts now at or before the stamp
            // still reports 1.
            long ms = Math.max(1, now - time1);
            time1 = 0;

            if (isFirst) {
                Log.i(TAG, ms + " | 0");
                sharedPreferences.edit().putLong(KEY_FIRST_MS, ms).apply();
                setPropInt(APP_TIME_INTERVAL_FIRST_LAUNCH_MS, (int) ms);
            } else {
                Log.i(TAG, ms + " | 1");
                // Later launches re-report the saved first-launch duration, or 0 if none was ever
                // saved.
                long time = sharedPreferences.getLong(KEY_FIRST_MS, 0);
                setPropInt(APP_TIME_INTERVAL_FIRST_LAUNCH_MS, (int) time);
            }
            setPropInt(APP_TIME_INTERVAL_CURRENT_LAUNCH_MS, (int) ms);

        } else if (0 < time2_1 || 0 < time2_2) {
            long time = time2_1;
            // Picks the earlier of the two stamps and falls back to time2_2 when restart was not
            // stamped; e.g. restart 1000, start 1050, now 1300 gives 300 ms, while restart 0,
            // start 1050 gives 250 ms.
            if (0 >= time || time > time2_2) {
                time = time2_2;
            }
            long ms = Math.max(1, now - time);
            time2_2 = 0;
            time2_1 = 0;
            Log.i(TAG, ms + " | 2");
            setPropInt(APP_TIME_INTERVAL_BG_TO_FG_MS, (int) ms);
        }
    }

    static void onLifecycleStart() {
        time2_2 = System.currentTimeMillis();
        Log.i(TAG, "onLifecycleStart, " + time2_2);
    }

    static void onRestart() {
        time2_1 = System.currentTimeMillis();
        Log.i(TAG, "onRestart, " + time2_1);
    }
}
