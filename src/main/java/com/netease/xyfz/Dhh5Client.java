/*
 * Base activity that owns a PluginManager and forwards lifecycle, activity-result, focus,
 * configuration, intent, saved-state, back-press and permission callbacks to it, in most cases
 * after the Activity's own handling. Subclasses extend initPlugins to add plugins, and onCreate
 * registers them all before broadcasting onCreate to them.
 */
package com.netease.xyfz;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

public abstract class Dhh5Client extends Activity {
    protected PluginManager pluginMgr = new PluginManager();

     /**
      * Registers the plugins that Client later fetches as "AppDump", "Launch" and "Egret";
      * overrides call super to keep them.
      */
     protected void initPlugins(){
        // standard plugins
        pluginMgr.register(new PluginAppDump());
        pluginMgr.register(new PluginLaunchView());
        pluginMgr.register(new PluginEgret());


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration comes before the onCreate broadcast, so every plugin added in initPlugins
        // receives it.
        initPlugins();
        pluginMgr.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        pluginMgr.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pluginMgr.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        pluginMgr.onStart(this);
        
    }

    @Override
    protected void onStop() {
        super.onStop();
        pluginMgr.onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pluginMgr.onResume(this);

    }
    @Override
    protected void onRestart() {
        super.onRestart();

        pluginMgr.onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pluginMgr.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        pluginMgr.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        pluginMgr.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pluginMgr.onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pluginMgr.onSaveInstanceState(this, outState);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

        pluginMgr.onBackPressed(this);


    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded to the plugins only; super is not called.
        pluginMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public IPlugin getPlugin(final String szPluginName){
        return pluginMgr.getPlugin(szPluginName);
    }

    /**
     * Adds a plugin at runtime to the same manager that initPlugins fills.
     */
    public void registerPlugin(IPlugin plugin) {

        pluginMgr.register(plugin);
    }

}
