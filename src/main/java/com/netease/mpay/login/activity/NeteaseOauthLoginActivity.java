/*
 * Runs a web-based OAuth login inside the base web activity. When content is created it looks up
 * the game's login entrance, sets the title, builds a request URL through EcardPayRequest and
 * loads it in the web view. The request type depends on guestBind: one type binds a guest account,
 * the other is a plain login. Outcome tracking under keyTwentyFive is split. onSuccess records a
 * success, and closeWindow records a result from the succeeded and cancelled flags, which
 * startOauthLogin resets before each load.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.webview.BaseWebActivity;

public class NeteaseOauthLoginActivity extends BaseWebActivity {

    /**
     * Read with succeeded in closeWindow. When this is set and succeeded is not, closing records
     * no result.
     */
    private boolean cancelled;
    private boolean succeeded;
    private LoginEntrance loginResponse;
    private Resources resources;

    public NeteaseOauthLoginActivity(FragmentActivity activity) {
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
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // Reads the stored account type data for this game and picks its login entrance with id
        // 25.
        loginResponse = AccountTypeChecker.load(activity, ((AuthIntentData) data).getGameId()).getEntrance(25);
        // Must be set before showTitle, which reads the title string from it.
        resources = activity.getResources();
        showTitle();
        startOauthLogin();
        MCountTracker.trackAppResultOnly(activity, MCountTracker.EventKeys.keyTwentyFive);
        LoginTraceLog.traceSpecTypeStart();
    }

    private void showTitle() {
        super.setTitle(resources.getString(R.string.netease_mpay__login_channel_neteaseoauth));
    }

    private void startOauthLogin() {
        cancelled = false;
        succeeded = false;
        // guestBind chooses the request type: GUEST_BIND_URS_OAUTH when binding a guest account,
        // otherwise URS_OAUTH_LOGIN.
        final EcardPayRequest request = new EcardPayRequest(activity, ((AuthIntentData) data).getGameId(), ((AuthIntentData) data).getUserType(), ((AuthIntentData) data).guestBind? EcardPayRequest.EcardPayType.GUEST_BIND_URS_OAUTH: EcardPayRequest.EcardPayType.URS_OAUTH_LOGIN);
        // The built URL carries the designated uid and the guestBind flag, and the web view loads
        // it directly.
        loadRequest(request.build(null, ((AuthIntentData) data).designatedUid, ((AuthIntentData) data).guestBind));
    }

    @Override
    public void closeWindow() {
        // The window is finished with a CloseResult before tracking. Then succeeded records
        // success, and when neither flag is set a cancel is recorded.
        new CloseResult().finishActivity(activity);
        if (succeeded) {
            MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyFive, "success");
            LoginTraceLog.traceLoginSpecTypeDone(0, 0);
        } else if (!cancelled) {
            MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyFive, "cancel");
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
        // The base class handles the success first, and the result is recorded after it.
        super.onSuccess();
        MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyTwentyFive, "success");
        LoginTraceLog.traceLoginSpecTypeDone(0, 0);
    }
}
