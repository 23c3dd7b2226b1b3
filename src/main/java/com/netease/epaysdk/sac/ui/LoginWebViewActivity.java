/*
 * Web view activity for the login page. launch puts the URL and an isLogin flag in the intent and
 * starts it for result with the caller's request code. With isLogin set and a non-empty URL, the
 * first fragment is a WebViewFragment for that URL; otherwise the base class decides.
 */
package com.netease.epaysdk.sac.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.ui.WebViewFragment;

public class LoginWebViewActivity extends WebViewActivity {

    private boolean isLogin;

    public static void launch(FragmentActivity activity, String url, boolean isLogin, int requestCode) {
        initStatckTrace();
        Intent intent = new Intent(activity, LoginWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isLogin", isLogin);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public Fragment getFirstFragment() {
        if (!TextUtils.isEmpty(url) && isLogin) {
            return WebViewFragment.newInstance(isNeedTitle, titleName, isNeedSecondTitle, isNeedBack, null, url, null, null, null);
        } else {
            return super.getFirstFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is read only on a fresh start; after recreation the new instance keeps its
        // default of false.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            isLogin = intent.getBooleanExtra("isLogin", false);
        }
        super.onCreate(savedInstanceState);
    }

}
