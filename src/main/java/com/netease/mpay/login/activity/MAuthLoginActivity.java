/*
 * Logs in through an external MAuth app and then exchanges its auth code for a game login.
 * onCreate shows a progress layout, sets PREPARE and sends the auth request. A response with
 * resCode 0 runs TicketLoginTask, and any other resCode closes. A small state machine detects a
 * user who comes back from the auth app without a response. onStop moves PREPARE to OPENING, and
 * regaining focus moves OPENING to WAIT_RESULT and schedules a check. If the state is still
 * WAIT_RESULT and the window is focused 1500 ms later, the check closes and records a fail. The
 * first non-null response sets DONE, which stops any pending check and ignores any later response.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.mostone.open.sdk.MAuthApi;
import com.mostone.open.sdk.listener.MAuthListener;
import com.mostone.open.sdk.model.BeanMAuth;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.TicketLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ViewUtils;

public class MAuthLoginActivity extends BaseLoginActivity {

    /**
     * Latest value from onWindowFocusChanged; the delayed check reads it when it runs.
     */
    private boolean hasFocus;
    private LoginState state;

    public MAuthLoginActivity(FragmentActivity activity_) {
        super(activity_);
    }

    /**
     * On success, dispatches a LoginResult2 built from the server response. On error, shows a
     * dialog whose retry option repeats the request with the same authcode, and whose return
     * option dispatches a CloseResult.
     */
    private void requestMAuthLogin(final String authcode) {
        TicketLoginTask loginTask = new TicketLoginTask(activity, ((AuthIntentData) data).getGameId(),
                ((AuthIntentData) data).getUserType(), ((AuthIntentData) data).createAuthParam(),
                authcode, new BaseLoginTask.LoginCallback() {
            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                Alerter2 alerter = new Alerter2(activity);
                alerter.showAlertDialog(message,
                        activity.getString(R.string.netease_mpay__retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestMAuthLogin(authcode);
                            }
                        },
                        activity.getString(R.string.netease_mpay__return),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((AuthIntentData) data).dispatchResult(activity, new CloseResult());
                            }
                        },
                        false);
            }

            @Override
            public void onSuccess(String message, LoginResp loginResp) {
                ((AuthIntentData) data).dispatchResult(activity, new LoginResult2(message, loginResp));
            }
        });
        loginTask.start();
    }

    /**
     * Runs only after onWindowFocusChanged has moved the state to WAIT_RESULT while focused.
     */
    private void scheduleResultCheck() {
        if (hasFocus && LoginState.WAIT_RESULT == state) {
            state = LoginState.WAIT_RESULT;
            // The no-argument Handler posts on the calling thread's Looper, which here is the
            // thread delivering focus changes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The state is checked again because onResult may have set DONE during the
                    // 1500 ms wait. Example: the user leaves, onStop sets OPENING, then returns
                    // without answering. Focus sets WAIT_RESULT, and 1500 ms later the flow closes
                    // with "fail".
                    if (LoginState.WAIT_RESULT == state) {
                        // A destroyed activity gets no result and no tracking.
                        if (!ViewUtils.isActivityDestroyed(activity)) {
                            if (hasFocus) {
                                Logger2.log("quit");
                                ((AuthIntentData) data).dispatchResult(activity, new CloseResult());
                                MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyThree, "fail");
                                LoginTraceLog.traceLoginSpecTypeDone(1, 0);
                            } else {
                                // Focus was lost again, so the check waits for focus to return
                                // instead of closing.
                                state = LoginState.OPENING;
                            }
                        }
                    }
                }
            }, 1500);
        }
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createLoginIntentData(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus_) {
        super.onWindowFocusChanged(hasFocus_);
        hasFocus = hasFocus_;
        // Only OPENING triggers the check, so the first focus at startup, while still PREPARE,
        // schedules nothing.
        if (hasFocus && LoginState.OPENING == state) {
            state = LoginState.WAIT_RESULT;
            scheduleResultCheck();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a progress view is shown; the actual auth UI belongs to the external app.
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        state = LoginState.PREPARE;
        BeanMAuth.Req req = new BeanMAuth.Req();
        MAuthApi.get(activity).sendAuth(req, new MAuthListener() {
            @Override
            public void onResult(BeanMAuth.Resp resp) {

                Logger2.logArgs("onResult", new Object[]{resp});
                // A null response leaves the state unchanged, so the focus-based check can still
                // close the flow.
                if (resp == null) {
                    return;
                }
                // DONE is set before branching, so a second response, or the pending delayed
                // check, does nothing.
                if(LoginState.DONE != state) {
                    state = LoginState.DONE;
                    // -2 counts as cancel, 0 as success and anything else as fail. Example: -2
                    // records "cancel", traces code 1 and then closes.
                    switch (resp.resCode) {
                        case -2:
                            MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyThree, "cancel");
                            LoginTraceLog.traceLoginSpecTypeDone(1, 0);
                            break;
                        case 0:
                            MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyThree, "success");
                            LoginTraceLog.traceLoginSpecTypeDone(0, 0);
                            break;
                        default:
                            MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyThree, "fail");
                            LoginTraceLog.traceLoginSpecTypeDone(1, 0);
                            break;
                    }
                    // Every non-zero code, cancel included, ends with a CloseResult.
                    if (resp.resCode != 0) {
                        ((AuthIntentData) data).dispatchResult(activity, new CloseResult());
                    } else {
                        requestMAuthLogin(resp.authCode);
                    }
                }
            }
        });
        // Opens the keyTwentyThree event that onResult, the delayed check or back handling later
        // completes.
        MCountTracker.trackAppResultOnly(activity, MCountTracker.EventKeys.keyTwentyThree);
        LoginTraceLog.traceSpecTypeStart();
    }

    protected AuthIntentData createLoginIntentData(Intent intent) {
        return new AuthIntentData(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the first stop after sending the request advances the state; later stops leave it
        // unchanged.
        if (LoginState.PREPARE == state) {
            state = LoginState.OPENING;
        }
    }

    @Override
    public boolean isBackEnabled() {
        // A fail is recorded on every call, before the base class decides whether back is allowed.
        MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyThree, "fail");
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
        return super.isBackEnabled();
    }

    /**
     * Order of a normal flow is PREPARE, OPENING, WAIT_RESULT, then DONE, though a response can
     * jump straight to DONE from any state.
     */
    private enum LoginState {
        PREPARE,
        OPENING,
        WAIT_RESULT,
        DONE,
    }

}
