/*
 * Logs in with an Aweme authorization code. The GBCommonSDK supplies the code, a SimpleLoginTask
 * exchanges it with the server, and AuthIntentData.showLoginSuccess presents the result. Control
 * runs onCreate → initAndAuthorize → authorizeDouYin → loginWithCode. Each authorization attempt
 * records a start in MCountTracker and LoginTraceLog, then a matching "success" or "fail" outcome.
 * Failures close the activity through CloseResult, showing the generic network message only when
 * SDK init fails or authorize rejects the request synchronously.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;
import com.netease.mpay.GlobalConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.SimpleLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;

public class DouYinLogin2Activity extends BaseLoginActivity {

    /**
     * Static hook for the host to call outside any activity instance; GBCommonSDK.onCreate runs
     * only when SdkAvailability reports the platform SDK for id 21, otherwise a debug line is
     * logged.
     */
    public static void initSdk(Context context) {
        if (SdkAvailability.isPlatformSdkPresent(context, 21)) {
            GBCommonSDK.onCreate(context);
        } else {
            Log.d("MpayDebug", "DouYinLogin2Activity: sdk not installed");
        }
    }

    public DouYinLogin2Activity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Server errors show their own message and then close without the generic tip. Success does
     * not finish the activity here; showLoginSuccess receives the uid and response.
     */
    private void loginWithCode(String authCode) {
        new SimpleLoginTask(activity, ((AuthIntentData) data).getGameId(), ((AuthIntentData) data).getUserType(),
                ((AuthIntentData) data).createAuthParam(), authCode, new BaseLoginTask.LoginCallback() {
            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String errorMessage) {
                getDialog().showMessage(errorMessage);
                finishWithError(false);
            }

            @Override
            public void onSuccess(String uid, LoginResp loginResp) {
                Logger2.log("APIAuthLoginActivity : login success");
                ((AuthIntentData) data).showLoginSuccess(activity, new LoginResult2(uid, loginResp));
            }
        }).execute();
    }

    /**
     * errorTip true adds the generic network message before closing; callers pass false when a
     * message was already shown or the user cancelled.
     */
    private void finishWithError(boolean errorTip) {
        if (errorTip) {
            getDialog().showMessage(PluginHelper.getText(activity, R.string.netease_mpay__network_err_no_perr_certificate));
        }
        new CloseResult().finishActivity(activity);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createParams(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        initAndAuthorize();
    }

    private void initAndAuthorize() {
        // An SDK that is already initialised skips init; otherwise authorization waits for init's
        // onSuccess, and init failure closes with the tip.
        if (GBCommonSDK.isInited()) {
            authorizeDouYin();
        } else {
            GBCommonSDK.init(this.activity, new InitCallback() {
                @Override
                public void onFailed(int code, String message) {
                    Logger2.log("DouYinLogin2Activity: init failed, code: " + code + ", msg: " + message);
                    finishWithError(true);
                }

                @Override
                public void onSuccess() {
                    authorizeDouYin();
                }
            });
        }
    }

    private void authorizeDouYin() {
        String scope = "user_info";
        // With GlobalConfig.flagE the scope becomes "user_info,trial.whitelist".
        if (GlobalConfig.flagE) {
            scope += ",trial.whitelist";
        }
        // These start markers pair with exactly one traceLoginSpecTypeDone below: (0,0) for
        // success and (1,0) for each failure path.
        MCountTracker.trackAppResultOnly(activity, MCountTracker.EventKeys.keyTwentyOne);
        LoginTraceLog.traceSpecTypeStart();
        int result = GBCommonSDK.getService(IAwemeService.class).authorize(activity, scope, new AwemeAuthCallback() {
            @Override
            public void onResponse(AuthResponse response) {
                Logger2.log("DouYinLogin2Activity: authorize response: " + response);
                // Success needs both isSuccess and a non-empty authCode; a cancel and an error are
                // logged apart but counted alike as "fail".
                if (response.isSuccess() && !TextUtils.isEmpty(response.authCode)) {
                    Logger2.log("DouYinLogin2Activity: authorize success");
                    MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyOne,"success");
                    LoginTraceLog.traceLoginSpecTypeDone(0,0);
                    loginWithCode(response.authCode);
                } else {
                    if (response.isCancel()) {
                        Logger2.log("DouYinLogin2Activity: authorize cancel");
                    } else {
                        Logger2.log("DouYinLogin2Activity: authorize error");
                    }
                    MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyOne,"fail");
                    LoginTraceLog.traceLoginSpecTypeDone(1,0);
                    finishWithError(false);
                }
            }
        });

        // A return value of 1 means authorize refused the request synchronously, so the failure is
        // recorded and the generic tip is shown.
        if (result == 1) {
            Logger2.log("DouYinLogin2Activity: authorize failed");
            MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyOne,"fail");
            LoginTraceLog.traceLoginSpecTypeDone(1,0);
            finishWithError(true);
        }
    }

    /**
     * parseIntent delegates here, so the AuthIntentData type can be swapped by overriding.
     */
    protected AuthIntentData createParams(Intent intent) {
        return new AuthIntentData(intent);
    }
}
