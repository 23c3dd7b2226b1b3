/*
 * Gets credentials from an outside auth flow through a three-state machine. onCreate sets LOADING,
 * and the first focus gain calls the subclass's sendAuthRequest; if that succeeds, a local
 * broadcast receiver is registered for getAuthAction and the state moves to APPLY_AUTH, and if it
 * fails, a cancel is dispatched. Each focus gain while in APPLY_AUTH starts a two-second timer
 * that cancels if no broadcast has arrived by then. The receiver sets AUTH_DONE, unregisters, and
 * dispatches the parsed credentials after one second, or a cancel if parsing fails. Once the state
 * is AUTH_DONE, later broadcasts and timers do nothing.
 */
package com.netease.mpay.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.Logger2;
import com.netease.mpay.GlobalConfig;
import com.netease.mpay.auth.AuthBroadcast;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.GetCredentialsData;
import com.netease.mpay.intent.GetCredentialsResult;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.widget.MCountTracker;

abstract public class CredentialsActivityBase extends BaseLoginActivity {
    /**
     * LOADING means nothing has been sent, APPLY_AUTH means waiting for the broadcast, and
     * AUTH_DONE means a result has already been chosen.
     */
    private enum AuthState {
        LOADING,
        APPLY_AUTH,
        AUTH_DONE,
    }

    private AuthState state;

    public CredentialsActivityBase(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createParams(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The request goes out on the first focus gain after onCreate sets LOADING, so it is
        // sent once the window is shown, not during setup.
        if (hasFocus && AuthState.LOADING == state) {
            requestCredentials();
        } else if (hasFocus && AuthState.APPLY_AUTH == state) {
            // Every focus gain in APPLY_AUTH posts its own timer, but only one can dispatch,
            // because the first to run while still APPLY_AUTH sets AUTH_DONE. A broadcast arriving
            // within the two seconds also sets AUTH_DONE and turns the timer into a no-op.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AuthState.APPLY_AUTH == state) {
                        Logger2.log("onWindowFocusChanged : time out, return game fail callback");
                        MCountTracker.logError(activity, "APIGetCredentialsActivity : onWindowFocusChanged : time out, return game fail callback");

                        // The state is set before unregistering so that any broadcast still being
                        // delivered is ignored by the receiver's AUTH_DONE check.
                        state = AuthState.AUTH_DONE;
                        unregisterAuthReceiver();
                        ((GetCredentialsData) data).dispatchResult(activity, new LoginCancelResult());
                    }
                }
            }, 2 * 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        state = AuthState.LOADING;
    }

    private void requestCredentials() {
        // If sendAuthRequest returns false, no receiver is registered and the state stays LOADING
        // while the cancel is dispatched.
        if (sendAuthRequest()) {
            Logger2.log("APIGetCredentialsActivity : sendReq succeed");
            // The activity and intent data are bound to AuthBroadcast before the receiver exists;
            // unregisterAuthReceiver releases them again.
            AuthBroadcast.bindActivity(activity);
            AuthBroadcast.bindIntentData(data);
            state = AuthState.APPLY_AUTH;
            authReceiver = new CredentialsReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(getAuthAction());
            LocalBroadcastManager.getInstance(activity).registerReceiver(authReceiver, filter);
        } else {
            Logger2.log("APIGetCredentialsActivity : sendReq failed, and finish the activity");
            MCountTracker.logError(activity, "APIGetCredentialsActivity : sendReq failed, and finish the activity");
            ((GetCredentialsData) data).dispatchResult(activity, new LoginCancelResult());
        }
    }

    private CredentialsReceiver authReceiver;

    private void unregisterAuthReceiver() {
        // The null check makes repeated calls from the timer, the receiver and back press
        // harmless; release happens only on the first one.
        if (authReceiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(authReceiver);
        authReceiver = null;
        AuthBroadcast.release();
    }

    /**
     * Subclasses send the outside auth request and return whether it went out.
     */
    public abstract boolean sendAuthRequest();

    /**
     * The broadcast action the receiver listens for; it must match the one the auth flow sends.
     */
    public abstract String getAuthAction();

    protected GetCredentialsData createParams(Intent intent) {
        return new GetCredentialsData(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        unregisterAuthReceiver();
    }

    private class CredentialsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Logger2.log("GetCredentialsReceiver : onReceive");

            // The check and the state change happen together under the activity's lock, so only
            // the first broadcast goes on to dispatch a result.
            synchronized (CredentialsActivityBase.this) {
                if (AuthState.AUTH_DONE == state) {
                    Logger2.log("GetCredentialsReceiver : onReceive done, ignore this callback");
                    MCountTracker.logError(activity, "APIGetCredentialsActivity : GetCredentialsReceiver : onReceive done, ignore this callback");
                    return;
                }
                Logger2.log("GetCredentialsReceiver : onReceive process, set auth done");
                state = AuthState.AUTH_DONE;
            }
            
            unregisterAuthReceiver();
            try {
                // parseResult throws AuthError on a bad result, which leads to the cancel branch
                // below instead of a delayed success.
                final String result = AuthBroadcast.parseResult(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Any stored server config is applied to the activity before the
                        // credentials result is dispatched.
                        if (GlobalConfig.serverConfig != null) {
                            GlobalConfig.serverConfig.applyTo(activity);
                        }
                        Logger2.log("APIGetCredentialsActivity : get credentials success");
                        ((GetCredentialsData) data).dispatchResult(activity, new GetCredentialsResult(result));
                    }
                }, 1 * 1000);
            } catch (AuthBroadcast.AuthError error) {
                Logger2.log("APIGetCredentialsActivity : onError - " + error.getReason());
                MCountTracker.logError(activity, "APIGetCredentialsActivity : GetCredentialsReceiver : onReceive onError - " + error.getReason());
                ((GetCredentialsData) data).dispatchResult(activity, new LoginCancelResult());
            }
        }
    }
}
