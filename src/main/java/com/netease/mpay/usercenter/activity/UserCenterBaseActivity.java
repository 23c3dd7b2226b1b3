/*
 * Generic IntentPage base for user-center sub-pages. Subclasses must supply onGoBack and
 * onCloseWindow; there is no default. showBackButton and showCloseButton look up the header views,
 * set their visibility and attach throttled listeners that call those two methods. The toolbar's
 * home action is routed to onGoBack as well, so back and home always behave the same.
 */
package com.netease.mpay.usercenter.activity;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.IntentPage;
import com.netease.mpay.R;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.widget.ThrottledClickListener;

/**
 * Base of the user center's sub-pages (mailbox): the back and close buttons of their layouts
 * (go_back, close_window); back goes to onGoBack, close to onCloseWindow.
 */
public abstract class UserCenterBaseActivity<T extends IntentData> extends IntentPage<T> {

    public UserCenterBaseActivity(FragmentActivity activity) {
        super(activity);
    }

    protected abstract void onGoBack();

    protected abstract void onCloseWindow();

    /**
     * Lets subclasses check whether the hosting activity is finishing, for example before touching
     * views after async work.
     */
    protected boolean isFinishing() {
        return activity.isFinishing();
    }

    /**
     * A missing view is ignored. The listener is attached even when the button is hidden, and each
     * call replaces the earlier one.
     */
    protected void showBackButton(boolean visible) {
        View button = activity.findViewById(R.id.netease_mpay__go_back);
        if (button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
            button.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    onGoBack();
                }
            }.withClickAction());
        }
    }

    protected void showCloseButton(boolean visible) {
        View button = activity.findViewById(R.id.netease_mpay__close_window);
        if (button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
            button.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onViewClick(View v) {
                    onCloseWindow();
                }
            }.withClickAction());
        }
    }

    /**
     * Home/up is treated as back, so overriding onGoBack covers both.
     */
    @Override
    public void onHomeClick() {
        onGoBack();
    }
}
