/*
 * Hosts the login screens. Content normally goes into a shared window layout, but three activities
 * and the progress dialog layout get their content set directly. Every content path then applies
 * full-screen layout and the translucent status fix. Touch, window attach and detach, and finish
 * are reported to activityDelegate.
 */
package com.netease.mpay.login.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BaseActivity;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;

public class MpayLoginActivity extends BaseActivity {

    private boolean plainWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in place when the window is built.
        setTheme(PluginHelper.getResourceId(R.style.NeteaseMpay_Login_LoginTheme_UseCutout));
        ActivityLauncher.ActivityName activityName = IntentData.getActivityClass(getIntent());
        // Worked out from the intent before super.onCreate, because setContentView reads it and
        // may run during that call.
        plainWindow = ActivityLauncher.ActivityName.ExitDialogActivity == activityName || ActivityLauncher.ActivityName.SetRealnameNativeActivity == activityName
                || ActivityLauncher.ActivityName.NetTestActivity == activityName;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }




    @Override
    public void setContentView(int resId) {
        // The progress dialog layout skips the wrapper even when plainWindow is false, so
        // AuthLoginActivity's progress screen is shown bare.
        if (plainWindow || R.layout.netease_mpay__login_progress_dialog == resId) {
            super.setContentView(resId);
            setFullScreenLayout();
            fixTranslucentStatus();
        } else {
            super.setContentView(R.layout.netease_mpay__window_activity);
            setFullScreenLayout();
            fixTranslucentStatus();
            ViewGroup viewGroup = findViewById(R.id.netease_mpay__activity_content);
            // The requested layout is inflated straight into the wrapper's content container.
            LayoutInflater.from(this).inflate(resId, viewGroup);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params){
        // This overload checks only plainWindow; there is no layout id here to compare with the
        // progress dialog.
        if (plainWindow) {
            super.setContentView(view, params);
            setFullScreenLayout();
            fixTranslucentStatus();
        } else {
            super.setContentView(R.layout.netease_mpay__window_activity);
            setFullScreenLayout();
            fixTranslucentStatus();
            ViewGroup viewGroup = findViewById(R.id.netease_mpay__activity_content);
            viewGroup.addView(view, 0, params);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The delegate sees every touch before normal dispatch, and only the result of super is
        // returned.
        activityDelegate.onTouchEvent(event);
        return super.dispatchTouchEvent(event);

    }

    @Override
    public void onAttachedToWindow() {
        activityDelegate.onAttach();
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        activityDelegate.onDetach();
        super.onDetachedFromWindow();
    }

    @Override
    public void finish() {
        super.finish();
        // The delegate is told after super.finish has run.
        activityDelegate.onFinish();
    }

}
