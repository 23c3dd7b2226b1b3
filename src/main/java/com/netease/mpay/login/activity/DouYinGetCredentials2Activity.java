/*
 * Gets an authorization code from the GBCommonSDK Aweme service and returns it to the caller
 * through GetCredentialsData's credentialsCallback instead of logging in. onCreate initialises the
 * SDK if needed, then authorize2 requests the code. Each shown outcome ends in onAuthSuccess or
 * onAuthFailed, and both report to the callback and finish the activity. Every failure, whether
 * from init, a cancel, an error response or a rejected request, is reported as UNKNOWN_ERR.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService;
import com.bytedance.ttgame.tob.optional.aweme.api.callback.AwemeAuthCallback;
import com.bytedance.ttgame.tob.optional.aweme.api.responce.AuthResponse;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.GlobalConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.intent.GetCredentialsData;
import com.netease.mpay.intent.IntentData;

import java.util.HashMap;

public class DouYinGetCredentials2Activity extends BaseLoginActivity {
    public DouYinGetCredentials2Activity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Casts data to GetCredentialsData, which holds because parseIntent builds data through
     * createParams.
     */
    private void onAuthFailed(GetCredentialsErrCode code) {
        ((GetCredentialsData) data).credentialsCallback.onFail(code);
        activity.finish();
    }

    /**
     * The caller receives a map with the single key "code", holding the Aweme authorization code.
     */
    private void onAuthSuccess(String authCode) {
        HashMap<String, String> credentials = new HashMap<>();
        credentials.put("code", authCode);
        ((GetCredentialsData) data).credentialsCallback.onSuccess(credentials);
        activity.finish();
    }

    private void initSdkAndAuth() {
        // An SDK that is already initialised goes straight to authorization; otherwise
        // authorization waits for init's onSuccess, and an init failure reports UNKNOWN_ERR.
        if (GBCommonSDK.isInited()) {
            authorize2();
        } else {
            GBCommonSDK.init(this.activity, new InitCallback() {
                @Override
                public void onFailed(int code, String message) {
                    Logger2.log("DouYinGetCredentials2Activity: init failed, code: " + code + ", msg: " + message);
                    failWithUnknownError();
                }

                @Override
                public void onSuccess() {
                    authorize2();
                }
            });
        }
    }

    private void authorize2() {
        String scope = "user_info";
        // With GlobalConfig.flagE set, the requested scope becomes "user_info,trial.whitelist";
        // otherwise it is just "user_info".
        if (GlobalConfig.flagE) {
            scope += ",trial.whitelist";
        }
        int result = GBCommonSDK.getService(IAwemeService.class).authorize(activity, scope, new AwemeAuthCallback() {
            @Override
            public void onResponse(AuthResponse response) {
                Logger2.log("DouYinGetCredentials2Activity: authorize response: " + response);
                // A response marked success but with an empty authCode is also treated as failure;
                // cancel and error are logged differently but reported the same way.
                if (!response.isSuccess() || TextUtils.isEmpty(response.authCode)) {
                    if (response.isCancel()) {
                        Logger2.log("DouYinGetCredentials2Activity: authorize cancel");
                    } else {
                        Logger2.log("DouYinGetCredentials2Activity: authorize error");
                    }
                    failWithUnknownError();
                    return;
                }
                Logger2.log("DouYinGetCredentials2Activity: authorize success");
                onAuthSuccess(response.authCode);
            }
        });

        // A return value of 1 from authorize is handled as an immediate failure, apart from the
        // asynchronous callback.
        if (result == 1) {
            Logger2.log("DouYinGetCredentials2Activity: authorize failed");
            failWithUnknownError();
        }
    }

    /**
     * Single exit for all failure paths, so they share one error code.
     */
    private void failWithUnknownError() {
        onAuthFailed(GetCredentialsErrCode.UNKNOWN_ERR);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createParams(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initSdkAndAuth();
    }

    /**
     * parseIntent delegates here, so a subclass can override this to supply a GetCredentialsData
     * variant.
     */
    protected GetCredentialsData createParams(Intent intent) {
        return new GetCredentialsData(intent);
    }
}
