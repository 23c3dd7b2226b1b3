/*
 * Holds the state shared by the login pages: the activity, the root view inflated from a stub, the
 * init data and the callback. View binding is deferred until the first show, which calls bindViews
 * once. Every later show and every onResume calls refreshOnResume instead. By default
 * refreshOnResume only logs, and subclasses override it. hide and show only toggle the root's
 * visibility, and both do nothing when inflation gave no root.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.ViewUtils;

public abstract class BaseLoginPage<InitData, ViewInterface extends ScreenListener> {
    protected Activity activity;
    protected View rootView;

    protected InitData initData;
    protected ViewInterface viewCallback;

    private boolean firstShow;

    protected BaseLoginPage(Activity activity, View stub, InitData initData, ViewInterface callback) {
        this.activity = activity;
        // If the stub inflates to null, show and hide both return early, and bindViews never runs.
        rootView = ViewUtils.inflateStub(activity, stub);

        this.initData = initData;
        this.viewCallback = callback;

        firstShow = true;
    }

    abstract void bindViews();

    /**
     * Only replaces the field. Views already bound keep the old values unless a subclass reads
     * initData again in refreshOnResume or in a click handler.
     */
    public void setInitData(InitData initData) {
        this.initData = initData;
    }

    public void hide() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (rootView == null) {
            return;
        }
        // For the sequence show, hide, show, bindViews runs on the first call and refreshOnResume
        // on the second; the root becomes visible only after either step.
        if (firstShow) {
            bindViews();
            firstShow = false;
        } else {
            refreshOnResume();
        }
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Calls refreshOnResume even if show has never run, so an override must not depend on fields
     * that bindViews assigns.
     */
    public void onResume() {
        refreshOnResume();
    }

    protected void refreshOnResume() {
        Logger2.log("refreshOnResume " + BaseLoginPage.this.getClass().getSimpleName());
    }

    public Activity getActivity() {
        return activity;
    }
}
