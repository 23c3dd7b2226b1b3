/*
 * Keeps a registry of plugins keyed by each plugin's getName and passes every activity lifecycle
 * callback on to all of them. The map is a TreeMap, so callbacks reach plugins in ascending name
 * order rather than registration order; for the plugins here that is Launch, then NgPush, then
 * NgVoice. Every method locks the manager instance, so a registration from another thread waits
 * until a dispatch in progress has finished.
 */
package com.netease.xyfz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

public class PluginManager {

	/**
	 * Maps name to plugin; registering a second plugin under the same name replaces the first, and
	 * only the later one receives callbacks after that.
	 */
	TreeMap<String, IPlugin> plugins;
	public PluginManager()
	{
		plugins = new TreeMap<String, IPlugin>();
	}
	
	/**
	 * Returns null when no plugin is registered under the name.
	 */
	public IPlugin getPlugin(String name){
        synchronized (PluginManager.this) {
		    return plugins.get(name);
        }
	}	
	
	public void register(IPlugin plugin){
        synchronized (PluginManager.this) {
            plugins.put(plugin.getName(), plugin);
        }
	}
	
	/**
	 * A plugin registered after this dispatch never receives the onCreate that has already gone
	 * out, so registration has to come first.
	 */
	public void onCreate(Activity context, Bundle bundle){
        synchronized (PluginManager.this) {
		    // The lock is reentrant, so a plugin callback that calls register on this same thread
		    // would change the map during the iteration, which TreeMap reports with a
		    // ConcurrentModificationException.
		    for (Map.Entry<String, IPlugin> e : plugins.entrySet()){
			    e.getValue().onCreate(context, bundle);
		    }
        }
 	}
	
	public void onPause(Activity context){
        synchronized (PluginManager.this) {
		    for (Map.Entry<String, IPlugin> e : plugins.entrySet()){
			    e.getValue().onPause(context);
		    }
        }
	}

	public void onStart(Activity context){
        synchronized (PluginManager.this) {
		    for (Map.Entry<String, IPlugin> e : plugins.entrySet()){
			    e.getValue().onStart(context);
		    }
        }
	}
	
	public void onDestroy(Activity context){
        synchronized (PluginManager.this) {
		    for (Map.Entry<String, IPlugin> e : plugins.entrySet()){
			    e.getValue().onDestroy(context);
		    }
        }
	}

	public void onStop(Activity context){
        synchronized (PluginManager.this) {
		    for (Map.Entry<String, IPlugin> e : plugins.entrySet()){
			    e.getValue().onStop(context);
		    }
        }
	}

	public void onResume(Activity context){
        synchronized (PluginManager.this) {
		    for (Map.Entry<String, IPlugin> e : plugins.entrySet()){
			    e.getValue().onResume(context);
		    }
        }
	}

	public void onRestart(Activity context){
        synchronized (PluginManager.this) {
		    for (Map.Entry<String, IPlugin> e : plugins.entrySet()){
			    e.getValue().onRestart(context);
		    }
        }
	}

	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data){
        synchronized (PluginManager.this) {
		    for (Map.Entry<String, IPlugin> e : plugins.entrySet()){
			    e.getValue().onActivityResult(context, requestCode, resultCode, data);
		    }
        }
	}

	public void onWindowFocusChanged(Activity context, boolean hasFocus){
        synchronized (PluginManager.this) {
		    for (Map.Entry<String, IPlugin> e : plugins.entrySet()){
			    e.getValue().onWindowFocusChanged(context, hasFocus);
		    }
        }
	}

	public void onConfigurationChanged(Activity context, Configuration configuration){
        synchronized (PluginManager.this) {
		    for (Map.Entry<String, IPlugin> e : plugins.entrySet()){
			    e.getValue().onConfigurationChanged(context, configuration);
		    }
        }
	}

	public void onNewIntent(Activity context, Intent intent){
        synchronized (PluginManager.this) {
		    for (Map.Entry<String, IPlugin> e : plugins.entrySet()){
			    e.getValue().onNewIntent(context, intent);
		    }
        }
	}

	public void onSaveInstanceState(Activity context, Bundle bundle){
        synchronized (PluginManager.this) {
		    for (Map.Entry<String, IPlugin> e : plugins.entrySet()){
			    e.getValue().onSaveInstanceState(context, bundle);
		    }
        }
	}

	public void onBackPressed(Activity context){
        synchronized (PluginManager.this) {
		    for (Map.Entry<String, IPlugin> e : plugins.entrySet()){
			    e.getValue().onBackPressed(context);
		    }
        }
	}
    
    /**
     * 权限请求回调
     * @param requestCode 请求码
     * @param permissions 申请的权限列表
     * @param grantResults 结果
     */
    public void onRequestPermissionsResult(int requestCode, 
                String[] permissions, int[] grantResults) {
        synchronized (PluginManager.this) {
            for (Map.Entry<String, IPlugin> e : plugins.entrySet()) {
                // Every plugin receives every permission result, so each plugin has to check the
                // request code or the permission names itself, as the voice plugin does for
                // RECORD_AUDIO.
                e.getValue().onRequestPermissionsResult(
                            requestCode, permissions, grantResults);
            }
        }     
    }
}
