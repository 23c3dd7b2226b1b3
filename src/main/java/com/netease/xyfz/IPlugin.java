/*
 * Defines a plugin that a host activity drives by forwarding its lifecycle, result, permission and
 * focus callbacks, each taking the Activity except the permission result; getName identifies the
 * plugin.
 */
package com.netease.xyfz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IPlugin {
    public abstract String getName();
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode,
            Intent data);
    public abstract void onBackPressed(Activity activity);
    public abstract void onConfigurationChanged(Activity activity, Configuration newConfig);
    public abstract void onCreate(Activity activity, Bundle savedInstanceState);
    public abstract void onDestroy(Activity activity);
    public abstract void onNewIntent(Activity activity, Intent intent);
    public abstract void onPause(Activity activity);
    /**
     * Unlike the other callbacks it gets no Activity, so an implementation that needs one must
     * keep it from onCreate, as PluginAppDump does.
     */
    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    public abstract void onRestart(Activity activity);
    public abstract void onResume(Activity activity);
    public abstract void onSaveInstanceState(Activity activity, Bundle outState);
    public abstract void onStart(Activity activity);
    public abstract void onStop(Activity activity);
    public abstract void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
