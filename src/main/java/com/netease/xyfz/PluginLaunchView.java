/*
 * Holds at most one LaunchView loading screen for the activity and shows it on the main thread
 * through a post; every lifecycle callback from the plugin interface is left empty. addLaunchView
 * creates and posts the screen, and removeLaunchView dismisses it and forgets it. The two share
 * m_launchview, so a removal that happens before the posted run keeps the screen from ever being
 * shown.
 */
package com.netease.xyfz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public class PluginLaunchView implements IPlugin
{

    private GLSurfaceView view;
    public GLSurfaceView getGLView(){
        return view;
    }

    /**
     * Non-null from the moment addLaunchView creates a screen until removeLaunchView dismisses it;
     * while it is set, another addLaunchView does nothing.
     */
    private LaunchView m_launchview;
    public void addLaunchView(Activity context){
        if (m_launchview == null) {
            final LaunchView launchview = new LaunchView(context);
            m_launchview = launchview;

            // 这里用 post 开一个主线程 runnable 来显示 loading 页
            context.findViewById(R.id.activity_main).post(new Runnable() {
                public void run() {
                    // Skips a screen that was removed, or replaced by a newer one, between the
                    // post and this run, so a quick add followed by a remove never leaves the
                    // screen visible.
                    if (m_launchview != launchview) {
                        return;
                    }
                    launchview.setStyle();
                    launchview.show();
                }
            });
        }
    }
    public void removeLaunchView(){
        if (m_launchview != null) {
            // Dismisses even if the posted runnable has not shown the screen yet; clearing the
            // field afterwards makes that runnable return early.
            m_launchview.dismiss();
            m_launchview = null;
        }
    }

    @Override
    public String getName() {
        return "Launch";
    }

    @Override
    public void onCreate(Activity context, Bundle bundle) {

    }
    @Override
    public void onStart(Activity context){

    }

    @Override
    public void onPause(Activity context) {

    }
    @Override
    public void onDestroy(Activity context) {

    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void onResume(Activity context) {

    }

    @Override
    public void onRestart(Activity context) {

    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus) {

    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration configuration) {

    }

    @Override
    public void onNewIntent(Activity context, Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Activity context, Bundle bundle) {

    }

    @Override
    public void onBackPressed(Activity context) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        
    }
}
