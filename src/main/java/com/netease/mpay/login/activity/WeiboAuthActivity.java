/*
 * Logs in through the Weibo SDK's native authorization and then exchanges the returned token for a
 * game login. onCreate registers the app with the key and redirect URL from platform parameter 3,
 * then posts authorize to the main looper. That post is delayed only for the first attempt in the
 * process. The SDK reports back through the WbAuthListener methods, and onActivityResult forwards
 * activity results to the SDK so it can deliver them. When a token arrives, a WeiboLoginTask sends
 * it to the server, and the flow closes by dispatching a LoginResult2 or a CloseResult through the
 * intent data.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.auth.WeiboAuthParam;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.WeiboLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

public class WeiboAuthActivity extends BaseLoginActivity implements WbAuthListener {

    /**
     * Static, so the value is shared by every instance in the process. It is cleared after the
     * first onCreate, so later authorizations start without delay.
     */
    private static boolean firstAuth = true;
    /**
     * Stays null if WBAPIFactory throws, which is why onActivityResult checks it before
     * forwarding.
     */
    private IWBAPI wbApi;

    public WeiboAuthActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    protected AuthIntentData createIntentData(Intent intent) {
        return new AuthIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent, ActivityResult activityResult) {
        super.onActivityResult(requestCode, resultCode, returnedIntent, activityResult);
        if (wbApi != null) {
            // Hands the result to the SDK so it can finish authorization and call onComplete,
            // onCancel or onError on this listener.
            wbApi.authorizeCallback(activity, requestCode, resultCode, returnedIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context applicationContext = activity.getBaseContext();
        // Cast to WeiboAuthParam. A null value fails at the appKey read inside the try block below
        // and ends in showLoginFailed.
        WeiboAuthParam platformParam = (WeiboAuthParam) SdkAvailability.getPlatformParam(activity, 3);
        try {
            wbApi = WBAPIFactory.createWBAPI(activity);
            wbApi.registerApp(applicationContext, new AuthInfo(applicationContext, platformParam.appKey, platformParam.redirectUrl, null));

            // only the first authorization after start is delayed
            long delayMillis = 0;
            // The first attempt since the process started waits 500 ms, and later attempts use 0.
            if (firstAuth) {
                delayMillis = 500;
            }
            firstAuth = false;
            Logger2.debug("delayMillis: " + delayMillis);
            // Posting to the main looper runs authorize on the UI thread. Even with a delay of 0
            // it runs only after onCreate has returned.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        wbApi.authorize(activity, WeiboAuthActivity.this);
                        // Start tracking is recorded only when authorize returned without
                        // throwing.
                        MCountTracker.trackAppResultOnly(activity, MCountTracker.EventKeys.keyThree);
                        LoginTraceLog.traceSpecTypeStart();
                    } catch (Exception e) {
                        Logger2.error(e);
                        showLoginFailed();
                    }
                }
            }, delayMillis);

        } catch (Exception | Error e) {
            Logger2.error(e);
            showLoginFailed();
        }
    }

    /**
     * Shows the generic login failure message and closes the login with a CloseResult. Callers do
     * their own tracking.
     */
    private void showLoginFailed() {
        new Alerter2(activity).showMessage(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));

        ((AuthIntentData)data).dispatchResult(activity, new CloseResult());
    }


    @Override
    public void onCancel() {
        ((AuthIntentData)data).dispatchResult(activity, new CloseResult());
        // A user cancel is recorded with trace code 1, the same code used for failures.
        MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyThree, "cancel");
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void onComplete(final Oauth2AccessToken token) {
        // Success is recorded as soon as the SDK returns a token, before the server login has run.
        // A later server error does not change this record.
        MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyThree, "success");
        LoginTraceLog.traceLoginSpecTypeDone(0, 0);
        (new WeiboLoginTask(activity, ((AuthIntentData) data).getGameId(), ((AuthIntentData) data).getUserType(), ((AuthIntentData) data).createAuthParam(), token, new BaseLoginTask.LoginCallback() {
            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String message) {
                // On a server error the user chooses between two buttons. Retry calls authorize
                // again for a fresh token, and return closes the login with a CloseResult.
                new Alerter2(activity).showAlertDialog(message,
                        PluginHelper.getText(activity, R.string.netease_mpay__retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                wbApi.authorize(activity, WeiboAuthActivity.this);
                            }
                        },
                        PluginHelper.getText(activity, R.string.netease_mpay__return),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                                ((AuthIntentData)data).dispatchResult(activity, new CloseResult());
                            }
                        }, false);
            }

            @Override
            public void onSuccess(String userId, LoginResp loginResp) {
                ((AuthIntentData)data).dispatchResult(activity, new LoginResult2(userId, loginResp));
            }
        })).start();
    }

    @Override
    public void onError(UiError uiError) {
        // An SDK error shows the failure message and closes the login, then records a failure.
        showLoginFailed();
        MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyThree, "fail");
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
    }
}
