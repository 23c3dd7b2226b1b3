/*
 * Runs KK channel login inside a web view. onCreateContent forces portrait, sets the title, loads
 * the login page and starts the keyTwentyNine tracking event. The result is recorded in one of two
 * places: onSuccess records success and sets resultSent, while closeWindow finishes with a
 * CloseResult. closeWindow records a cancel only when no result was sent first. The request data
 * always comes from the AuthIntentData that createLoginIntentData builds.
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
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.webview.BaseWebActivity;

/**
 * KK登录页面
 */

public class KkLoginActivity extends BaseWebActivity {

    private boolean loginSuccess;
    private Resources resources;
    /**
     * Set by onSuccess so that a later closeWindow does not also record a cancel for the same
     * login.
     */
    private boolean resultSent;

    public KkLoginActivity(FragmentActivity activity_) {
        super(activity_);
    }

    /**
     * Both flags are reset before each page load, so outcome tracking starts fresh for this
     * request.
     */
    private void startKkLogin() {
        resultSent = false;
        loginSuccess = false;
        // The request type follows guestBind: true builds a GUEST_BIND_KK request, false builds
        // KK_LOGIN.
        EcardPayRequest request = new EcardPayRequest(activity, ((AuthIntentData) data).getGameId(),
                ((AuthIntentData) data).getUserType(),
                ((AuthIntentData) data).guestBind ? EcardPayRequest.EcardPayType.GUEST_BIND_KK : EcardPayRequest.EcardPayType.KK_LOGIN);
        // The built request carries designatedUid and guestBind, with null as its first build
        // argument.
        loadRequest(request.build(null, ((AuthIntentData) data).designatedUid, ((AuthIntentData) data).guestBind));
    }

    private void setLoginTitle() {
        super.setTitle(PluginHelper.getText(activity, R.string.netease_mpay__login_channel_kk));
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createLoginIntentData(intent);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        SdkAvailability.setOrientationSafely(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        resources = activity.getResources();
        setLoginTitle();
        startKkLogin();
        // Opens the keyTwentyNine event; the matching done trace comes from onSuccess or
        // closeWindow.
        MCountTracker.trackAppResultOnly(activity, MCountTracker.EventKeys.keyTwentyNine);
        LoginTraceLog.traceSpecTypeStart();
    }

    protected AuthIntentData createLoginIntentData(Intent intent) {
        return new AuthIntentData(intent);
    }

    @Override
    public void closeWindow() {
        // The CloseResult is delivered before any tracking, whatever the outcome.
        new CloseResult().finishActivity(activity);
        if (loginSuccess) {
            MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyNine, "success");
            LoginTraceLog.traceLoginSpecTypeDone(0, 0);
        } else if (!resultSent) {
            MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyNine, "cancel");
            LoginTraceLog.traceLoginSpecTypeDone(1, 0);
        }
    }

    @Override
    protected WebConfig createWebConfig() {
        return new WebConfig(((AuthIntentData) data).getCommonData());
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        resultSent = true;
        MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyNine, "success");
        LoginTraceLog.traceLoginSpecTypeDone(0, 0);
    }
}
