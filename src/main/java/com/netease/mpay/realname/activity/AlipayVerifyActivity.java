/*
 * Gets an Alipay account authorization code and hands it back through GetCredentialsData.
 * onSaveState shows a progress layout, reads the OAuth client parameter as the app id and calls
 * startAlipayAuth, which launches OpenAuthTask and moves authState from LOADING to APPLY_AUTH.
 * authCallback then dispatches either a GetCredentialsResult with the auth code or a
 * LoginCancelResult. If the window regains focus while the state is still APPLY_AUTH, a 2000 ms
 * timer dispatches a cancel result unless the callback has set AUTH_DONE by the time it runs.
 */
package com.netease.mpay.realname.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.intent.GetCredentialsData;
import com.netease.mpay.intent.GetCredentialsResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.login.activity.BaseLoginActivity;
import com.netease.mpay.route.RouteLauncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AlipayVerifyActivity extends BaseLoginActivity {
    private String appId = "";
    private AuthState authState;
    private Timer timeoutTimer;

    public AlipayVerifyActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Formats a bundle for logging as one key=>value pair per line, or "null" when there is no
     * bundle.
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (String key : bundle.keySet()) {
            builder.append(key).append("=>").append(bundle.get(key)).append("\n");
        }
        return builder.toString();
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger2.log("AlipayVerify2: onWindowFocusChanged : " + hasFocus + " " + authState);
        // Focus coming back while authorization is still pending starts the timeout; losing focus,
        // or any other state, cancels a pending one.
        if (hasFocus && AuthState.APPLY_AUTH == authState) {
            Logger2.log("AlipayVerify2: schedule for checking");
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the timer's background thread, so the state check and
                    // the result dispatch are posted to the main looper.
                    timeoutTimer = null;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.log("AlipayVerify2: checking, waiting = " + String.valueOf(authState));
                            // 如果用户返回后超时未收到支付宝实名认证回调，则认为认证失败
                            if (AuthState.APPLY_AUTH == authState) {
                                Logger2.log("AlipayVerify2: onWindowFocusChanged : time out, return game fail callback");
                                // Set before dispatching, so a later timer check sees AUTH_DONE
                                // and does nothing.
                                authState = AuthState.AUTH_DONE;
                                ((GetCredentialsData) data).dispatchResult(activity, new LoginCancelResult());
                            }
                        }
                    });
                }
            }, 2000);
        } else {
            if (timeoutTimer != null) {
                Logger2.log("AlipayVerify2: scheduled checking cancelled");
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        }
    }

    @Override
    public void onSaveState(Bundle savedInstanceState) {
        super.onSaveState(savedInstanceState);
        // The progress layout stays on screen while the app id is read and authorization starts.
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        String clientParam = SdkAvailability.getOauthClientParam(activity, 20001);
        // Without a client parameter no authorization is attempted and the caller gets a cancel
        // result.
        if (TextUtils.isEmpty(clientParam)) {
            ((GetCredentialsData) data).dispatchResult(activity, new LoginCancelResult());
            return;
        }
        authState = AuthState.LOADING;
        appId = clientParam;
        startAlipayAuth();
    }

    protected GetCredentialsData createIntentData(Intent intent) {
        return new GetCredentialsData(intent);
    }

    /**
     * 处理授权结果
     */
    private final OpenAuthTask.Callback authCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int requestCode, String memo, Bundle result) {
            // Setting AUTH_DONE first makes a pending timeout check skip its cancel dispatch.
            authState = AuthState.AUTH_DONE;
            Logger2.log("AlipayVerify2: " + String.format("结果码: %s\n结果信息: %s\n结果数据: %s", requestCode, memo, bundleToString(result)));
            // Only requestCode 9000 with a bundle holding a non-empty auth_code yields a
            // credentials result; a null bundle, a missing code or any other request code yields a
            // cancel result.
            if (requestCode == 9000) {
                if (result == null) {
                    ((GetCredentialsData) data).dispatchResult(activity, new LoginCancelResult());
                    return;
                }
                String authCode = result.getString("auth_code");
                if (!TextUtils.isEmpty(authCode)) {
                    ((GetCredentialsData) data).dispatchResult(activity, new GetCredentialsResult(authCode));
                    return;
                }
                ((GetCredentialsData) data).dispatchResult(activity, new LoginCancelResult());
                return;
            }
            ((GetCredentialsData) data).dispatchResult(activity, new LoginCancelResult());
        }
    };

    /**
     * 启动支付宝授权
     */
    public void startAlipayAuth() {
        Map<String, String> bizParams = new HashMap<>();
        String initState = "init";
        // Relies on appId having been set by onSaveState beforehand; the state parameter is always
        // init.
        bizParams.put("url", String.format("https://authweb.alipay.com/auth?auth_type=%s&app_id=%s&scope=%s&state=%s", "PURE_OAUTH_SDK", appId, "auth_user", initState));
        // The callback scheme embeds the game id taken from RouteLauncher.
        String callbackScheme = String.format("neteasempay://alpverify/%s", RouteLauncher.getGameId((Context) activity));
        Logger2.log("AlipayVerify2: scheme = " + callbackScheme);
        OpenAuthTask task = new OpenAuthTask(activity);
        task.execute(callbackScheme, OpenAuthTask.BizType.AccountAuth, bizParams, authCallback, false);
        // APPLY_AUTH is the state that lets onWindowFocusChanged start the timeout once the user
        // returns.
        authState = AuthState.APPLY_AUTH;
    }

    /**
     * LOADING before launch, APPLY_AUTH while waiting on Alipay, AUTH_DONE once the callback ran
     * or the timeout dispatched a result.
     */
    private enum AuthState {
        LOADING, APPLY_AUTH, AUTH_DONE
    }
}
