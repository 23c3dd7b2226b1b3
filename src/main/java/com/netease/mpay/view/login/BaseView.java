/*
 * Base for login pages that replace an activity's whole content with one layout, typed by the page
 * data D and a callback L. show() sets the login theme and the layout, then wires the shared back
 * button, close button and age-tips icon to the callback. It calls the subclass's initContent()
 * last, so a subclass can still change that shared chrome. close() is an empty hook that
 * subclasses may override.
 */
package com.netease.mpay.view.login;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.widget.AgeTipsView;
import com.netease.mpay.widget.ThrottledClickListener;

public abstract class BaseView<D, L extends PageCallback> {

    public final Activity activity;

    /**
     * Subclasses read this in initContent() and later handlers, so a value set through setData()
     * after show() reaches the screen only where a subclass reads it again.
     */
    public D data;
    public final L listener;
    public View goBackButton;
    public View closeButton;
    protected AgeTipsView.AgeTipsConfig ageTipsConfig;
    protected ImageView ageTipsIcon;

    /**
     * Passed to setContentView() on every show(), so calling show() again rebuilds the page from
     * scratch.
     */
    protected int layoutId;

    public BaseView(Activity activity, D data, L listener, int layoutId) {
        // Callers without their own config get AgeTipsView.DEFAULT, so ageTipsConfig is set even
        // for pages that never pass one.
        this(activity, data, listener, layoutId, AgeTipsView.DEFAULT);
    }

    public BaseView(Activity activity, D data, L listener, int layoutId, AgeTipsView.AgeTipsConfig config) {
        this.activity = activity;
        this.data = data;
        this.listener = listener;
        this.layoutId = layoutId;
        this.ageTipsConfig = config;
    }

    public void close() {
    }

    protected abstract void initContent();

    /**
     * The config must be non-null because config.show is read directly. The icon appears only when
     * the show flag is set and an age code exists; otherwise it is set to GONE. Tapping it runs
     * the config's dismissCallback if one is set.
     */
    protected void showAgeTips(AgeTipsView.AgeTipsConfig config) {
        if(activity == null) {
            return;
        }

        // The icon is looked up once and cached. show() looks it up again after each new layout.
        if(ageTipsIcon == null) {
            ageTipsIcon = activity.findViewById(R.id.netease_mpay__icon_agetips);
        }

        if (ageTipsIcon != null) {
            if (config.show && config.ageCode != null) {
                ageTipsIcon.setVisibility(View.VISIBLE);
                ageTipsIcon.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    protected void onViewClick(View v) {
                        if (config.dismissCallback != null) {
                            config.dismissCallback.onAction();
                        }
                    }
                }.withClickAction());
                AgeTipsView.show(activity, ageTipsIcon, config);
            } else {
                ageTipsIcon.setVisibility(View.GONE);
            }
        }
    }

    public void setData(D data) {
        this.data = data;
    }

    /**
     * The click handler is attached even when show is false, so the button calls listener.onBack()
     * again as soon as a later call makes it visible.
     */
    protected void showGoBack(boolean show) {
        if(activity == null) {
            return;
        }
        if(goBackButton == null) {
            goBackButton = activity.findViewById(R.id.netease_mpay__go_back);
        }

        if (goBackButton != null) {
            goBackButton.setVisibility(show ? View.VISIBLE : View.GONE);
            goBackButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    listener.onBack();
                }
            }.withClickAction());
        }
    }

    /**
     * Final, so every subclass keeps this order: theme, layout, shared chrome, then initContent().
     * Without an activity it returns and shows nothing.
     */
    public final void show() {
        if(activity == null) {
            return;
        }

        // The theme is set before setContentView() so the views inflated from layoutId take its
        // styles.
        activity.setTheme(PluginHelper.getResourceId(R.style.NeteaseMpay_Login_LoginTheme));
        activity.setContentView(layoutId);

        // Looked up again because any cached reference belongs to the previous layout, and
        // showGoBack() only looks the button up when the field is null.
        goBackButton = activity.findViewById(R.id.netease_mpay__go_back);
        showGoBack(true);

        closeButton = activity.findViewById(R.id.netease_mpay__close_window);

        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    listener.onClose();
                }
            }.withClickAction());
        }

        // Refreshed for the same reason as goBackButton. Otherwise showAgeTips() would act on an
        // icon that is no longer on screen.
        ageTipsIcon = activity.findViewById(R.id.netease_mpay__icon_agetips);
        showAgeTips(ageTipsConfig);
        // Runs after the shared chrome is set up, so RealnameView's showGoBack(false) here
        // overrides the showGoBack(true) above.
        initContent();
    }
}
