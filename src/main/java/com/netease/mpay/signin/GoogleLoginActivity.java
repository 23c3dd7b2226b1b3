/*
 * Hosts the Google sign-in inside the BaseLoginActivity lifecycle. onCreate checks Google Play
 * services: when they are available a GoogleLogin is created and started, and later activity
 * results are forwarded to it; when they are not, the same guest fallback rules as GoogleLogin are
 * applied, with the services-unavailable message as the failure. A loading dialog is shown on
 * every resume and the previous one is dismissed on restart.
 */
package com.netease.mpay.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.FailureResult;
import com.netease.mpay.intent.GoogleLoginIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.login.activity.BaseLoginActivity;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.GuestLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.ProgressDialog;

public class GoogleLoginActivity extends BaseLoginActivity {
    private GoogleLogin googleLogin;
    private ProgressDialog loadingDialog;

    public GoogleLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Ends the flow with the Google-services failure text; used both for missing services and for
     * each failed guest fallback.
     */
    private void reportServicesUnavailable() {
        ((GoogleLoginIntent) data).finishWithResult(activity, new FailureResult(PluginHelper.getText(activity, R.string.netease_mpay__login_err_google_services)));
    }

    private void showLoading() {
        loadingDialog = ProgressDialog.show2(activity, false);
        loadingDialog.show();
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return parseIntent3(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        // googleLogin stays null when Play services were unavailable, so results are dropped in
        // that case.
        if (googleLogin != null) {
            googleLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the login theme is in place first.
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
        super.onCreate(savedInstanceState);
        // Any status other than SUCCESS goes to the fallback branch.
        int googleAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (googleAvailable == ConnectionResult.SUCCESS) {
            googleLogin = new GoogleLogin(activity, (GoogleLoginIntent) data);
            googleLogin.startGoogleLogin();
        } else {
            if (!((GoogleLoginIntent) data).fallbackToGuest) {
                reportServicesUnavailable();
            } else {
                PayConfigLoader payConfigLoader = new PayConfigLoader(activity, ((GoogleLoginIntent) data).getGameId());
                LoginAccount account = payConfigLoader.accounts().find(((GoogleLoginIntent) data).getUid());
                DeviceInfo deviceInfo = payConfigLoader.devices().get();
                // Fallback needs a stored device id and key and an account for the uid with login
                // type 5 and a token; otherwise the services-unavailable failure is returned.
                if (deviceInfo == null || deviceInfo.deviceId == null || deviceInfo.deviceKey == null || account == null || account.loginType != 5 || TextUtils.isEmpty(account.token)) {
                    reportServicesUnavailable();
                } else {
                    new GuestLoginTask(activity, ((GoogleLoginIntent) data).getGameId(), ((GoogleLoginIntent) data).getUid(), account, false, new BaseLoginTask.LoginCallback() {
                        @Override
                        public void onError(ResultCallback2.ErrorCode code, String desc) {
                            // A guest login error is also reported as services unavailable,
                            // without the server's code or text.
                            reportServicesUnavailable();
                        }

                        @Override
                        public void onSuccess(String url, LoginResp resp) {
                            ((GoogleLoginIntent) data).finishWithResult(activity, new LoginResult2(url, resp));
                        }
                    }, null).execute();
                }
            }
        }
    }

    protected GoogleLoginIntent parseIntent3(Intent intent) {
        return new GoogleLoginIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new dialog is created on each resume and replaces the stored reference.
        showLoading();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // In the Android lifecycle onRestart runs before onResume, so returning from the sign-in
        // screen dismisses the old dialog before onResume shows a fresh one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
