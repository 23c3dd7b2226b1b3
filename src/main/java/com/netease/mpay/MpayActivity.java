/*
 * Wraps every page layout in a shared action-bar frame. setContentView inflates the frame and fits
 * it to display cutouts when landscape resources are in use. It then places the page content in
 * the content container and fills the title, home button and menu view from the delegate page.
 */
package com.netease.mpay;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.view.widget.CutoutAdapter;
import com.netease.mpay.widget.ThrottledClickListener;

public class MpayActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Home clicks go through ThrottledClickListener to the page's onHomeClick; the menu view is
     * visible only while page.isLoading() returns true.
     */
    public void inflateActionBar(final IntentPage page) {
        final FragmentActivity activity = page.activity;
        ((TextView) activity.findViewById(R.id.netease_mpay__action_title)).setText(page.pageTitle);
        activity.findViewById(R.id.netease_mpay__action_home).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                page.onHomeClick();
            }
        }.withClickAction());
        activity.findViewById(R.id.netease_mpay__action_menu).setVisibility(page.isLoading() ? View.VISIBLE : View.GONE);
    }

    private boolean isImmersiveLayout() {
        // Below API 28 the layout is always treated as immersive; from 28 on, it counts as
        // immersive only if the layout-fullscreen or layout-hide-navigation flag is set.
        if (Build.VERSION.SDK_INT >= 28) {
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            return (uiOptions & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                    || (uiOptions & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0;
        }
        return true;
    }

    private void initPluginState() {
        // With landscape resources and an immersive layout, the content, home button and menu are
        // adapted to cutouts; otherwise, outside landscape, any cutout adaptation is reset.
        if (SdkAvailability.isLandscapeResource((Context) this)) {
            if (isImmersiveLayout()) {
                CutoutAdapter.of(this).adapt(this, getWindow(), new CutoutAdapter.Target[]{
                        new CutoutAdapter.Target(findViewById(R.id.netease_mpay__activity_content), false, 3),
                        new CutoutAdapter.Target(findViewById(R.id.netease_mpay__action_home), true, 1),
                        new CutoutAdapter.Target(findViewById(R.id.netease_mpay__action_menu), true, 2)});
            }
        } else {
            CutoutAdapter.of(this).reset(this, getWindow());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The given layout never replaces the frame. It is inflated into the content container
        // after cutout handling, so the action-bar views exist when inflateActionBar looks them
        // up.
        super.setContentView(R.layout.netease_mpay__actionbar_activity);
        initPluginState();
        LayoutInflater.from(this).inflate(layoutResID, (ViewGroup) findViewById(R.id.netease_mpay__activity_content));
        inflateActionBar(activityDelegate);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.netease_mpay__actionbar_activity);
        initPluginState();
        ((ViewGroup) findViewById(R.id.netease_mpay__activity_content)).addView(view, 0, params);
        inflateActionBar(activityDelegate);
    }
}
