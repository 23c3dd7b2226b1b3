/*
 * Runs QQ login through the Tencent SDK, with the activity itself as the SDK's result listener.
 * onResume starts one attempt per creation, and results coming back through onActivityResult are
 * passed to the SDK, which calls onComplete, onCancel or onError. onComplete parses a token and
 * runs an OAuthLoginTask: success dispatches a LoginResult2, and failure shows a retry-or-return
 * dialog. Cancel and SDK errors close with a CloseResult. Every tracking event uses a tag that
 * depends on whether QQ was found installed.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.Logger2;
import com.netease.mpay.PackageUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.OAuthLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

public class QQLoginActivity extends BaseLoginActivity implements IUiListener {
    private Tencent tencent;

    /**
     * Passed under KEY_SCOPE in every login request.
     */
    private static final String scope = null;

    public QQLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Keeps onResume from starting a second login when the activity resumes after the SDK's screen
     * returns.
     */
    private boolean loginStarted;
    /**
     * Refreshed on each startQqLogin; before the first attempt it is false, so getLoginTag gives
     * "qq_qr".
     */
    private boolean qqInstalled = false;

    /**
     * Retry calls startQqLogin directly, so it records no new start event; those are recorded only
     * in onResume.
     */
    private void showErrorDialog(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            ((AuthIntentData)data).dispatchResult(this.activity, new CloseResult());
            return;
        }
        new Alerter2(this.activity).showAlertDialog(errorMessage, PluginHelper.getText(activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startQqLogin();
            }
        }, PluginHelper.getText(activity, R.string.netease_mpay__return), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((AuthIntentData)data).dispatchResult(activity, new CloseResult());
            }
        }, false);
    }

    private String getLoginTag() {
        // For example, QQ installed gives MCountTracker.EventKeys.keyTen, and not installed gives
        // "qq_qr".
        return qqInstalled ? MCountTracker.EventKeys.keyTen : "qq_qr";
    }

    private void startQqLogin() {
        Tencent.setIsPermissionGranted(true);
        // A new instance is created for each attempt, with the platform parameter as its id and
        // the application context.
        tencent = Tencent.createInstance((String) SdkAvailability.getPlatformParam(activity, 10), activity.getApplicationContext());
        qqInstalled = tencent.isQQInstalled(activity);

        HashMap<String, Object> options = new HashMap<>();
        // Landscape restore is requested only when the host asks for sensor landscape; other
        // orientations leave the option unset.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            options.put(Constants.KEY_RESTORE_LANDSCAPE, true);
        }
        options.put(Constants.KEY_SCOPE, scope);
        options.put(Constants.KEY_QRCODE, true);
        tencent.login(activity, this, options);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult returnData) {
        // Only results with this request code go to the SDK, and the base handler runs in every
        // case.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        super.onActivityResult(requestCode, resultCode, data, returnData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only when QQ is installed and the page is not laid out for landscape.
        if (PackageUtils.isQqInstalled(activity) && !SdkAvailability.isLandscapeResource(activity)) {
            SdkAvailability.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Reset so that the next onResume starts the login.
        loginStarted = false;
    }

    protected AuthIntentData createIntentData(Intent intent) {
        return new AuthIntentData(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginStarted) {
            return;
        }
        loginStarted = true;
        startQqLogin();
        // Tracked after startQqLogin so that getLoginTag reads the freshly checked install state.
        MCountTracker.trackAppResultOnly(activity, getLoginTag());
        LoginTraceLog.traceSpecTypeStart();

    }

    @Override
    public void onCancel() {
        ((AuthIntentData)data).dispatchResult(activity, new CloseResult());
        MCountTracker.trackAppResult(activity, getLoginTag(), "cancel");
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void onComplete(Object response) {
        OAuthLoginTask.OAuthToken qqToken = OAuthLoginTask.parseToken(response);
        // A response that parses to no token counts as a failure and opens the retry dialog with
        // the generic failure text.
        if (qqToken == null) {
            showErrorDialog(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
            MCountTracker.trackAppResult(activity, getLoginTag(), "fail");
            LoginTraceLog.traceLoginSpecTypeDone(1, 0);
            return;
        }

        // The game id, user type and auth parameter all come from the intent data, together with
        // the parsed token.
        OAuthLoginTask task = new OAuthLoginTask(activity, ((AuthIntentData)data).getGameId(), ((AuthIntentData)data).getUserType(), ((AuthIntentData)data).createAuthParam(), qqToken, new BaseLoginTask.LoginCallback() {

            @Override
            public void onSuccess(String mem_id, LoginResp loginResp) {
                ((AuthIntentData)data).dispatchResult(activity, new LoginResult2(mem_id, loginResp));
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String errorMessage) {
                showErrorDialog(errorMessage);
            }
        });
        task.execute();
        // Recorded once the task has started, before its server result arrives.
        MCountTracker.trackAppResult(activity, getLoginTag(), "success");
        LoginTraceLog.traceLoginSpecTypeDone(0, 0);
    }

    @Override
    public void onError(UiError uiError) {
        // An SDK error shows a message and closes right away with no retry. The error's code,
        // message and detail go into tracking only when uiError is non-null.
        getDialog().showMessage(PluginHelper.getText(activity, R.string.netease_mpay__network_err_no_perr_certificate));
        ((AuthIntentData)data).dispatchResult(activity, new CloseResult());

        if (uiError != null) {
            Map map = new HashMap<>();
            map.put("errorCode", uiError.errorCode);
            map.put("errorMessage", uiError.errorMessage);
            map.put("errorDetail", uiError.errorDetail);
            MCountTracker.trackThirdAppWithMap(activity, getLoginTag(), "fail", map);
        } else {
            MCountTracker.trackAppResult(activity, getLoginTag(), "fail");
        }
        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void onWarning(int code) {
        // Warnings are only logged and do not change the flow.
        Logger2.log("QQLoginActivity : onWarning : code = " + code);
    }

}
