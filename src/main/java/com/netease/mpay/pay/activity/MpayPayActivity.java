/*
 * Hosts pay screens in a window-style activity. Each setContentView call first installs the pay
 * window frame, applies the full-screen layout, and then places the requested layout or view
 * inside the frame's content container. Touch events, enter and exit animations, and finish are
 * forwarded to the activityDelegate inherited from BaseActivity.
 */
package com.netease.mpay.pay.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.BaseActivity;
import com.netease.mpay.R;

public class MpayPayActivity extends BaseActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The delegate sees every touch before normal dispatch, and the return value is still
        // decided by the superclass.
        activityDelegate.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        activityDelegate.onDestroyView();
    }

    @Override
    public void onAttachedToWindow() {
        activityDelegate.onEnterAnimation();
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, because Android applies a theme only if it is
        // set before any views are created.
        setTheme(R.style.NeteaseMpay_Login_LoginTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow() {
        activityDelegate.onExitAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout id passed in is not set directly; it is inflated as a child of
        // netease_mpay__activity_content inside the pay window frame.
        super.setContentView(R.layout.netease_mpay__pay_window_activity);
        this.setFullScreenLayout();
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(layoutResID, (ViewGroup) findViewById(R.id.netease_mpay__activity_content));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.netease_mpay__pay_window_activity);
        this.setFullScreenLayout();
        ViewGroup vg = findViewById(R.id.netease_mpay__activity_content);
        // Index 0 places the caller's view ahead of any children the frame layout already puts in
        // the content container.
        vg.addView(view, 0, params);
    }
}
