/*
 * Runs a Google sign-in that yields a server auth code and exchanges it for a game account login,
 * falling back to a stored guest account when allowed. startGoogleLogin builds an auto-managed
 * GoogleApiClient; in switch-account or bind mode sign-in waits until onConnected has signed the
 * previous Google account out, otherwise it starts at once. The sign-in screen returns through
 * onActivityResult with request code 9000: an auth code goes to GoogleLoginTask, a cancel is
 * reported as such, and other failures, connection failures and suspensions go to
 * tryFallbackLogin. Results reach the caller through finishWithResult on the intent.
 */
package com.netease.mpay.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.FailureResult;
import com.netease.mpay.intent.GoogleLoginIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.GoogleLoginTask;
import com.netease.mpay.login2.GuestLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;

public class GoogleLogin implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private FragmentActivity activity;
    private GoogleApiClient googleApiClient;
    private GoogleLoginIntent loginListener;

    /**
     * True while a sign-out is owed before sign-in; set in startGoogleLogin and cleared in
     * onConnected.
     */
    private boolean needSignOut = false;

    public GoogleLogin(FragmentActivity activity, GoogleLoginIntent listener) {
        this.activity = activity;
        this.loginListener = listener;
    }

    private void notifyLoginResult(ResultCallback2.ErrorCode code, String desc) {
        // A failure requests relogin only when the error code requires it and the intent is in
        // bind mode.
        loginListener.finishWithResult(activity, new FailureResult(desc, code.requiresRelogin() && loginListener.bindMode));
    }

    private void notifyLoginError(String text) {
        loginListener.finishWithResult(activity, new FailureResult(text));
    }

    private void startSignIn() {
        Intent authIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // Request code 9000 must match the check in onActivityResult, or the result is ignored.
        activity.startActivityForResult(authIntent, 9000);
        MCountTracker.trackAppResultOnly(activity, MCountTracker.EventKeys.keyFive);
        LoginTraceLog.traceSpecTypeStart();
    }

    /**
     * Records a failed Google attempt, then either reports the generic failure or, when
     * fallbackToGuest is set, tries a guest login for the intent's uid.
     */
    private void tryFallbackLogin() {
        MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyFive, "fail");
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
        if (!loginListener.fallbackToGuest) {
            notifyLoginFailed();
        } else {
            PayConfigLoader payConfigLoader = new PayConfigLoader(activity, loginListener.getGameId());
            LoginAccount account = payConfigLoader.accounts().find(loginListener.getUid());
            DeviceInfo deviceInfo = payConfigLoader.devices().get();
            // Guest login needs a stored device id and key plus an account for the uid with login
            // type 5 and a non-empty token; if any of these is missing the generic failure is
            // reported.
            if (deviceInfo == null || deviceInfo.deviceId == null || deviceInfo.deviceKey == null || account == null || account.loginType != 5 || TextUtils.isEmpty(account.token)) {
                notifyLoginFailed();
            } else {
                new GuestLoginTask(activity, loginListener.getGameId(), loginListener.getUid(), account, false,new BaseLoginTask.LoginCallback() {
                    @Override
                    public void onError(ResultCallback2.ErrorCode code, String desc) {
                        // Any guest login error collapses to the generic failure message; its code
                        // and description are dropped.
                        notifyLoginFailed();
                    }

                    @Override
                    public void onSuccess(String url, LoginResp resp) {
                        loginListener.finishWithResult(activity, new LoginResult2(url, resp));
                    }
                }, null).execute();
            }
        }
    }

    private void notifyLoginFailed() {
        notifyLoginError(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
    }

    public void startGoogleLogin() {
        // requestServerAuthCode takes the server client id, which here comes from platform
        // parameter 5.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode((String) SdkAvailability.getPlatformParam(activity, 5)).build();
        // enableAutoManage ties the client's connect and disconnect to the activity's lifecycle,
        // and connection failures arrive at onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(activity).enableAutoManage(activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addOnConnectionFailedListener(this).addConnectionCallbacks(this).build();
        // In switch-account or bind mode the cached Google account is signed out first, so
        // startSignIn is deferred to onConnected.
        needSignOut = loginListener.switchAccount || loginListener.bindMode;
        if (!needSignOut) {
            startSignIn();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9000) {
            if (resultCode == Activity.RESULT_OK) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                String authCode = null;
                // An unsuccessful result, a missing account or a missing auth code all leave
                // authCode empty and lead to the guest fallback.
                if (result != null && result.isSuccess() && result.getSignInAccount() != null) {
                    authCode = result.getSignInAccount().getServerAuthCode();
                }
                if (TextUtils.isEmpty(authCode)) {
                    tryFallbackLogin();
                } else {
                    MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyFive, "success");
                    LoginTraceLog.traceLoginSpecTypeDone(0, 0);
                    new GoogleLoginTask(activity, loginListener.getGameId(), loginListener.getUid(), loginListener.getConfig(), googleApiClient, authCode, new BaseLoginTask.LoginCallback() {
                        @Override
                        public void onError(final ResultCallback2.ErrorCode code, final String desc) {
                            // For errors that need relogin or report an already bound account, the
                            // Google session is signed out first when the client is connected, and
                            // the failure is reported from the sign-out callback.
                            if (googleApiClient.isConnected()
                                    && (code.requiresRelogin() || ResultCallback2.ErrorCode.ERR_BIND_ACCOUNT_EXIST == code)) {
                                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                                        new ResultCallback<Status>() {
                                            @Override
                                            public void onResult(Status status) {
                                                notifyLoginResult(code, desc);
                                            }
                                        }
                                );
                            } else {
                                notifyLoginResult(code, desc);
                            }
                        }

                        @Override
                        public void onSuccess(String url, LoginResp resp) {
                            loginListener.finishWithResult(activity, new LoginResult2(url, resp));
                        }
                    }).execute();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled sign-in is reported with the cancel message and never falls back to
                // guest.
                notifyLoginError(PluginHelper.getText(activity, R.string.netease_mpay__login_err_google_auth_cancel));
                MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyFive, "cancel");
                LoginTraceLog.traceLoginSpecTypeDone(1, 0);
            } else {
                // Any other result code is treated as a failure and may fall back to guest.
                tryFallbackLogin();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Clearing the flag before signing out keeps a later reconnect from signing out and
        // starting sign-in a second time.
        if (needSignOut) {
            needSignOut = false;
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    startSignIn();
                }
            });
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Connection error code 13 gets the cancel message without fallback; every other code goes
        // to tryFallbackLogin.
        if (result.getErrorCode() == 13) {
            notifyLoginError(PluginHelper.getText(activity, R.string.netease_mpay__login_err_google_auth_cancel));
        } else {
            tryFallbackLogin();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is treated as a failed sign-in.
        tryFallbackLogin();
    }

}
