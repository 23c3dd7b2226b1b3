/*
 * Adapts the Facebook sign-in to the BaseLoginActivity lifecycle on a FragmentActivity.
 * parseIntent builds a FacebookLoginIntent, which onCreate casts back from data and passes to
 * FacebookLogin together with the host activity, and a loading dialog covers the screen while the
 * flow runs.
 */
package com.netease.mpay.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.FacebookLoginIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login.activity.BaseLoginActivity;
import com.netease.mpay.widget.ProgressDialog;

/**
 * Starts the Facebook flow from onCreate and forwards activity results to it.
 */
public class FacebookLoginActivity extends BaseLoginActivity {
    /**
     * The host activity kept under its own name; FacebookLogin and the loading dialog both use it.
     */
    private Activity activity2;

    public FacebookLoginActivity(FragmentActivity activity) {
        super(activity);
        this.activity2 = activity;
    }

    private FacebookLogin facebookLogin;
    private ProgressDialog loadingDialog;

    @Override
    protected IntentData parseIntent(Intent intent) {
        return parseIntent2(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        // A cancelled result removes the loading dialog before the result is forwarded.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        // facebookLogin is set only in onCreate. A result arriving before that call would
        // throw.
        facebookLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast expects data to be the FacebookLoginIntent built by parseIntent2.
        facebookLogin = new FacebookLogin(activity2, (FacebookLoginIntent) data);
        facebookLogin.login();
        // The dialog is shown only after login has started the Facebook flow.
        showLoading();
    }

    protected FacebookLoginIntent parseIntent2(Intent intent) {
        return new FacebookLoginIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The base onBackPressed is not called, so back only dismisses the dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoading() {
        loadingDialog = ProgressDialog.show2(activity2, false);
        loadingDialog.show();
    }
}
