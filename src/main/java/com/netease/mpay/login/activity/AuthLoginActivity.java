/*
 * Runs a login that goes through an external authorization step; subclasses send the request and
 * turn the returned auth code into a login result. onCreate shows a progress layout and sets the
 * state to LOADING, and the first window-focus gain calls startAuth. startAuth sends the request,
 * registers a local broadcast receiver for getAuthAction and moves to APPLY_AUTH. The first
 * broadcast sets AUTH_DONE, unregisters the receiver and hands the code to onAuthCode one second
 * later. If the window regains focus while still in APPLY_AUTH and no broadcast comes within two
 * seconds, the flow closes with a CloseResult.
 */
package com.netease.mpay.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.GlobalConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.auth.AuthSdk;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;

public abstract class AuthLoginActivity extends BaseLoginActivity {
    /**
     * Read by the focus handler, the timeout runnable and the receiver. A broadcast that finds
     * AUTH_DONE is ignored, and a timeout that no longer finds APPLY_AUTH does nothing, so
     * whichever settles the result first decides it.
     */
    private AuthState authState;

    private enum AuthState {
        LOADING, APPLY_AUTH, AUTH_DONE
    }

    /**
     * parseIntent delegates here, so a subclass can return its own AuthIntentData; every dispatch
     * in this class casts data to that type.
     */
    protected AuthIntentData createIntentData(Intent intent) {
        return new AuthIntentData(intent);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Auth starts on focus rather than in onCreate, once the window is showing; after
        // startAuth moves the state to APPLY_AUTH, later focus gains take the timeout branch
        // instead.
        if (hasFocus && AuthState.LOADING == authState) {
            startAuth();
        } else if (hasFocus && AuthState.APPLY_AUTH == authState) {
            // Back in focus while still waiting for the auth result: fail if nothing arrives shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecked after the 2000 ms delay: if a broadcast arrived in that time the
                    // state is already AUTH_DONE and no close is sent.
                    if (AuthState.APPLY_AUTH == authState) {
                        Logger2.log("onWindowFocusChanged : time out, return game fail callback");
                        MCountTracker.trackAppResult(activity, getAuthPlatform(), "fail");
                        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
                        authState = AuthState.AUTH_DONE;
                        ((AuthIntentData)data).dispatchResult(activity, new CloseResult());
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        authState = AuthState.LOADING;
    }

    private class AuthReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.log("AuthReceiver : onReceive");
            // The check and the set of AUTH_DONE happen together under the outer instance's lock,
            // so a second broadcast sees AUTH_DONE and returns here.
            synchronized (AuthLoginActivity.this) {
                if (AuthState.AUTH_DONE == authState) {
                    Logger2.log("AuthReceiver : onReceive done, ignore this callback");
                    return;
                }
                Logger2.log("AuthReceiver : onReceive process, set auth done");
                authState = AuthState.AUTH_DONE;
            }

            // Unregistering first means no further broadcast reaches this receiver, and AuthSdk is
            // released before the login work begins.
            stopAuthReceiver();

            try {
                // If extractAuthCode throws AuthException, the catch records a failure and shows
                // its message with a retry option. Success is recorded as soon as delivery is
                // scheduled, before the login outcome is known.
                deliverAuthCode(AuthSdk.extractAuthCode(intent), new BaseLoginTask.LoginCallback() {

                    @Override
                    public void onSuccess(String mem_id, LoginResp loginResp) {
                        Logger2.log("APIAuthLoginActivity : login success");
                        ((AuthIntentData) data).dispatchResult(activity, new LoginResult2(mem_id, loginResp));

                    }

                    @Override
                    public void onError(ResultCallback2.ErrorCode errorCode, String errorMessage) {
                        // An empty message closes the flow at once; any other message opens the
                        // retry dialog.
                        showError(errorMessage);
                    }
                });
                MCountTracker.trackAppResult(activity, getAuthPlatform(), "success");
                LoginTraceLog.traceLoginSpecTypeDone(0, 0);
            } catch (AuthSdk.AuthException e) {
                MCountTracker.trackAppResult(activity, getAuthPlatform(), "fail");
                LoginTraceLog.traceLoginSpecTypeDone(1, 0);
                showError(e.getErrorMessage());
            }
        }
    }

    /**
     * Waits 1000 ms on a Handler bound to the calling thread's looper, notifies serverConfig when
     * one is set, then calls the subclass's onAuthCode with the same callback.
     */
    private void deliverAuthCode(final String authCode, final BaseLoginTask.LoginCallback callback) {
        Logger2.log("onReceiveAuthCode");
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if(GlobalConfig.serverConfig != null) {
                    GlobalConfig.serverConfig.onAuthComplete(activity);
                }
                onAuthCode(authCode, callback);
            }
        }, 1000);
    }

    /**
     * A null or empty message dismisses with a CloseResult immediately. Otherwise, after 500 ms, a
     * dialog offers Retry, which calls startAuth again and so sends a new request and registers a
     * new receiver, or Return, which closes with a CloseResult.
     */
    protected void showError(final String message) {
        Logger2.log("APIAuthLoginActivity : onError - " + message);
        if (TextUtils.isEmpty(message)) {
            ((AuthIntentData)data).dispatchResult(activity, new CloseResult());
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Alerter2(activity).showAlertDialog(message, activity.getString(R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAuth();
                    }
                }, activity.getString(R.string.netease_mpay__return), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((AuthIntentData)data).dispatchResult(activity, new CloseResult());
                    }
                }, false);
            }
        }, 500);
    }

    public abstract String getAuthPlatform();

    /**
     * Returns whether the request went out; false makes startAuth record a failure and close at
     * once.
     */
    public abstract boolean sendAuthRequest();

    /**
     * The broadcast action that the receiver registered in startAuth listens for.
     */
    public abstract String getAuthAction();

    /**
     * Must report its outcome through the callback: success dispatches a LoginResult2, and an
     * error goes to showError.
     */
    public abstract void onAuthCode(String authCode, BaseLoginTask.LoginCallback callback);

    /**
     * Each call records a start event. On success it initializes AuthSdk, registers the intent
     * data with it and creates a fresh receiver; the previous one, if any, was already stopped by
     * onReceive.
     */
    private void startAuth() {
        MCountTracker.trackAppResultOnly(activity, getAuthPlatform());
        LoginTraceLog.traceSpecTypeStart();
        if (sendAuthRequest()) {
            Logger2.log("APIAuthLoginActivity : sendReq succeed");
            AuthSdk.init(activity);
            AuthSdk.registerCallback(data);
            authState = AuthState.APPLY_AUTH;
            authReceiver = new AuthReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getAuthAction());
            LocalBroadcastManager.getInstance(activity).registerReceiver(authReceiver, filter);
        } else {
            Logger2.log("APIAuthLoginActivity : sendReq failed, and finish the activity");
            MCountTracker.trackAppResult(activity, getAuthPlatform(), "fail");
            LoginTraceLog.traceLoginSpecTypeDone(1, 0);
            ((AuthIntentData)data).dispatchResult(activity, new CloseResult());
        }
    }

    /**
     * Non-null only while registered; stopAuthReceiver uses it to tell whether there is anything
     * to undo.
     */
    private AuthReceiver authReceiver;

    private void stopAuthReceiver() {
        if (authReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(authReceiver);
        // Clearing the field makes a second call do nothing, for example onDestroy after a result
        // already stopped the receiver.
        authReceiver = null;
        // Release happens only when a receiver had been registered, which pairs it with the
        // AuthSdk.init call in startAuth.
        AuthSdk.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers an activity destroyed mid-flow, while the receiver is still registered.
        stopAuthReceiver();
    }

    public AuthLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public boolean isBackEnabled() {
        // Records a failed auth each time the back check runs, then returns the base class's
        // decision unchanged.
        MCountTracker.trackAppResult(activity, getAuthPlatform(), "fail");
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
        return super.isBackEnabled();
    }

}
