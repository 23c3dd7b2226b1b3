/*
 * Runs Weibo login as a web page in the base web activity. onCreateContent sets the title, builds
 * an EcardPayRequest URL and loads it. The URL is a guest binding or a plain Weibo login depending
 * on guestBind. onSuccess sets loginSuccess and records success under keyThree. closeWindow reads
 * loginSuccess and userCancelled: after a successful login it asks the user to confirm quitting,
 * and otherwise it finishes with a CloseResult right away.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.webview.BaseWebActivity;

public class WeiboLoginActivity extends BaseWebActivity {

    /**
     * Dialog helper bound to the host activity. It is created in startOauthLogin, so
     * showQuitConfirmDialog depends on that method having run.
     */
    private Alerter2 weiboApi;
    private boolean loginSuccess;
    private boolean userCancelled;
    private Resources resources;

    public WeiboLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    private void startOauthLogin() {
        weiboApi = new Alerter2(activity);

        // Both flags are reset for each load, so closeWindow judges only the current attempt.
        loginSuccess = false;
        userCancelled = false;
        // guestBind chooses GUEST_BIND_WEIBO or WEIBO_LOGIN as the request type.
        final EcardPayRequest request = new EcardPayRequest(activity, ((AuthIntentData) data).getGameId(), ((AuthIntentData) data).getUserType(), ((AuthIntentData) data).guestBind? EcardPayRequest.EcardPayType.GUEST_BIND_WEIBO: EcardPayRequest.EcardPayType.WEIBO_LOGIN);
        loadRequest(request.build(null, ((AuthIntentData) data).designatedUid, ((AuthIntentData) data).guestBind));
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    protected AuthIntentData createIntentData(Intent intent) {
        return new AuthIntentData(intent);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // Must be set before showTitle and showQuitConfirmDialog, which read strings from it.
        resources = activity.getResources();
        showTitle();
        startOauthLogin();
        MCountTracker.trackAppResultOnly(activity, MCountTracker.EventKeys.keyThree);
        LoginTraceLog.traceSpecTypeStart();
    }

    private void showTitle() {
        super.setTitle(resources.getString(R.string.netease_mpay__login_weibo_login_title));
    }

    @Override
    public void closeWindow() {
        // With loginSuccess set and userCancelled clear, the window stays open and the confirm
        // dialog decides. Every other combination finishes at once.
        if (!userCancelled && loginSuccess) {
            showQuitConfirmDialog();
        } else {
            new CloseResult().finishActivity(activity);
        }
        if (userCancelled) {
            MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyThree, "success");
            LoginTraceLog.traceLoginSpecTypeDone(0, 0);
        } else if (!loginSuccess) {
            MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyThree, "cancel");
            LoginTraceLog.traceLoginSpecTypeDone(1, 0);
        }
    }

    @Override
    protected WebConfig createWebConfig() {
        // The web view settings come from the common data carried in the launching intent.
        return new WebConfig(((AuthIntentData) data).getCommonData());
    }

    @Override
    protected void onSuccess() {
        // The base class handles the success first. The flag is then set so a later closeWindow
        // shows the quit confirmation.
        super.onSuccess();
        loginSuccess = true;
        MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyThree, "success");
        LoginTraceLog.traceLoginSpecTypeDone(0, 0);
    }

    private void showQuitConfirmDialog() {
        // Quit finishes with a CloseResult and records a cancel. Continue has an empty listener,
        // so the web page stays open.
        weiboApi.showAlertDialog(resources.getString(R.string.netease_mpay__login_oauth_quit_weibo_confirm),
                resources.getString(R.string. netease_mpay__quit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new CloseResult().finishActivity(activity);
                        MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyThree, "cancel");
                        LoginTraceLog.traceLoginSpecTypeDone(1, 0);
                    }
                },
                resources.getString(R.string. netease_mpay__login_oauth_do_continue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, true);
    }
}
