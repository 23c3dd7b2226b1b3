/*
 * Takes the activity's out_auth_login view as its root and no init data. bindViews wires that
 * view's login button so a throttled click asks the owner for onAddAccount.
 */
package com.netease.mpay.view.login3;

import android.app.Activity;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.widget.ThrottledClickListener;

/**
 * The scan-code login page's part when no account is saved: its login button asks the owner to
 * add an account (a full login) instead of picking one.
 */
public class ScanCodeNoUserLogin extends BaseLoginPage<Void, ScanCodeNoUserLogin.ScanCodeNoUserCallback> {

    public interface ScanCodeNoUserCallback extends ScreenListener {
        void onAddAccount();
    }

    /**
     * initData is typed Void, so the only value it can hold is null.
     */
    public ScanCodeNoUserLogin(Activity activity, Void initData, ScanCodeNoUserCallback viewCallback) {
        super(activity, activity.findViewById(R.id.netease_mpay__out_auth_login), initData, viewCallback);
    }

    @Override
    void bindViews() {
        // The button must be inside the rootView; a missing id would throw here.
        rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onViewClick(View v) {
                viewCallback.onAddAccount();
            }
        }.withClickAction());
    }
}
