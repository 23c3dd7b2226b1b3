package com.netease.mpay.usercenter.activity;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.IntentPage;
import com.netease.mpay.R;
import com.netease.mpay.widget.ThrottledClickListener;

/**
 * Base of the user center page: the back and close buttons of its layout (go_back,
 * close_window), shown or hidden by the page; both leave the page as the back key does.
 */
public abstract class BaseUserCenterPresenter extends IntentPage {

    public BaseUserCenterPresenter(FragmentActivity activity) {
        super(activity);
    }

    private void showButton(int id, boolean visible) {
        View button = activity.findViewById(id);
        if (button == null) {
            return;
        }
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                activity.onBackPressed();
            }
        }.withClickAction());
    }

    protected void setBackButtonVisible(boolean visible) {
        showButton(R.id.netease_mpay__go_back, visible);
    }

    protected void setCloseButtonVisible(boolean visible) {
        showButton(R.id.netease_mpay__close_window, visible);
    }
}
