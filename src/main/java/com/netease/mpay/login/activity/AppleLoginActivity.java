/*
 * Runs the Apple sign-in or guest-to-Apple binding flow inside a web page. onCreate forces
 * portrait, sets the title, builds an EcardPayRequest from the AuthIntentData and loads its start
 * page, then records a start event through MCountTracker and LoginTraceLog. The outcome is
 * reported in onSuccess, and also in closeWindow, where two flags that startAppleLogin resets pick
 * between a success report, a cancel report or no report.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.webview.BaseWebActivity;

public class AppleLoginActivity extends BaseWebActivity {

    private Resources resources;
    /**
     * When true, closeWindow finishes the activity without reporting either success or cancel.
     */
    private boolean awaitingResult;
    /**
     * When true, closeWindow reports success with trace codes (0, 0) instead of cancel.
     */
    private boolean loginSucceeded;

    public AppleLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        // Delegates to createParams, so the cast to AuthIntentData in startAppleLogin and
        // createWebConfig holds as long as createParams returns that type.
        return createParams(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkAvailability.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        resources = activity.getResources();
        setAppleTitle();
        // Needs data to be parsed already, which super.onCreate is expected to have done, since
        // the request reads the game id, user type, designated uid and guestBind from it.
        startAppleLogin();
        MCountTracker.trackAppResultOnly(activity, MCountTracker.EventKeys.keyTwentyTwo);
        LoginTraceLog.traceSpecTypeStart();
    }

    private void startAppleLogin() {
        // Resetting both flags means a close that happens before anything changes them is reported
        // as a cancel.
        awaitingResult = false;
        loginSucceeded = false;
        AuthIntentData params = (AuthIntentData) data;
        // guestBind chooses the request type: GUEST_BIND_APPLE when true, APPLE_LOGIN otherwise.
        EcardPayRequest request = new EcardPayRequest(
                activity, params.getGameId(), params.getUserType(),
                params.guestBind ? EcardPayRequest.EcardPayType.GUEST_BIND_APPLE : EcardPayRequest.EcardPayType.APPLE_LOGIN
        );
        // The start value of the request, built with a null first argument plus the designated uid
        // and the guestBind flag, is what the web view loads.
        loadRequest(request.start(null, params.designatedUid, params.guestBind));
    }

    private void setAppleTitle() {
        setTitle(PluginHelper.getText(activity, R.string.netease_mpay__login_channel_apple));
    }

    protected AuthIntentData createParams(Intent intent) {
        return new AuthIntentData(intent);
    }

    @Override
    public void closeWindow() {
        // Finishes first and reports afterwards: loginSucceeded gives "success" with (0, 0),
        // otherwise not awaiting gives "cancel" with (1, 0), and awaiting gives nothing.
        new CloseResult().finishActivity(activity);
        if (loginSucceeded) {
            MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyTwo, "success");
            LoginTraceLog.traceLoginSpecTypeDone(0, 0);
        } else if (!awaitingResult) {
            MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyTwo, "cancel");
            LoginTraceLog.traceLoginSpecTypeDone(1, 0);
        }
    }

    @Override
    protected WebConfig createWebConfig() {
        // The web view is configured only from the common part of the intent data.
        return new WebConfig(((AuthIntentData) data).getCommonData());
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyTwo, "success");
        LoginTraceLog.traceLoginSpecTypeDone(0, 0);
    }
}
