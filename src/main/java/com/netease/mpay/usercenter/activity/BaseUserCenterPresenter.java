/*
 * Page base whose two header buttons share one wiring helper. showButton finds the view by id,
 * sets its visibility and attaches a throttled listener. The back flag decides whether a click
 * calls onGoBack or onCloseWindow. Both handlers default to activity.onBackPressed(), so
 * subclasses override them to change what back or close does.
 */
package com.netease.mpay.usercenter.activity;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.IntentPage;
import com.netease.mpay.R;
import com.netease.mpay.widget.ThrottledClickListener;

/**
 * Base of the user center page: the back and close buttons of its layout (go_back,
 * close_window), shown or hidden by the page; back goes to onGoBack, close to onCloseWindow,
 * both leaving the page as the back key does unless the page says otherwise.
 */
public abstract class BaseUserCenterPresenter extends IntentPage {

    public BaseUserCenterPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Default for the back button; it behaves exactly like the system back key.
     */
    protected void onGoBack() {
        activity.onBackPressed();
    }

    protected void onCloseWindow() {
        activity.onBackPressed();
    }

    /**
     * If the layout has no view with this id, the call does nothing. The listener is still
     * attached when the button is hidden, so showing it later needs no second wiring.
     */
    private void showButton(int id, final boolean back, boolean visible) {
        View button = activity.findViewById(id);
        if (button == null) {
            return;
        }
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Each call replaces the previous listener, so calling the setter repeatedly changes only
        // visibility and never stacks handlers.
        button.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                if (back) {
                    onGoBack();
                } else {
                    onCloseWindow();
                }
            }
        }.withClickAction());
    }

    protected void setBackButtonVisible(boolean visible) {
        showButton(R.id.netease_mpay__go_back, true, visible);
    }

    protected void setCloseButtonVisible(boolean visible) {
        showButton(R.id.netease_mpay__close_window, false, visible);
    }
}
