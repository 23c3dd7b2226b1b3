/*
 * Runs a Facebook sign-in and turns it into a game account login. login clears any current token,
 * registers a callback with a fresh CallbackManager and asks for profile and email permissions;
 * the hosting activity must then pass its results to onActivityResult, which feeds that manager.
 * On success the token is used for a Graph "me" request whose id and token go to
 * FacebookLoginTask, and each outcome of the callback ends in a finishWithResult call on the
 * intent listener: a login result, a close on cancel, or a failure. Tracking and trace-log calls
 * mark the start and the outcome.
 */
package com.netease.mpay.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.FacebookLoginIntent;
import com.netease.mpay.intent.FailureResult;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.FacebookLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FacebookLogin {
    private Activity activity;
    /**
     * Created in login and used by onActivityResult, so login must run first.
     */
    private CallbackManager callbackManager;
    private FacebookLoginIntent loginListener;

    public FacebookLogin(Activity activity, FacebookLoginIntent listener) {
        this.activity = activity;
        this.loginListener = listener;
    }

    public void login() {
        // The current token is cleared before each attempt so a previous session's token is not
        // left as current.
        AccessToken.setCurrentAccessToken(null);
        callbackManager = CallbackManager.Factory.create();
        LoginManager manager = LoginManager.getInstance();
        manager.registerCallback(callbackManager, loginCallback);
        List<String> facebookPermissions = Arrays.asList("public_profile", "email");
        manager.logInWithReadPermissions(activity, facebookPermissions);
        MCountTracker.trackAppResultOnly(activity, MCountTracker.EventKeys.keyFour);
        LoginTraceLog.traceSpecTypeStart();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Exceptions from the SDK are logged and swallowed, so a bad result does not crash the
            // host but also produces no finishWithResult here.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Logger2.log(e);
        }
        Logger2.log("resultcode:" + resultCode);
    }

    /**
     * Handed to LoginManager in login; each branch updates the current token, either reports to
     * the listener or starts the user-info request, and records the outcome.
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // The user-info request runs asynchronously, so the token is made current right after
            // the request starts, not after it completes.
            Profile.fetchProfileForCurrentAccessToken();
            final AccessToken accessToken = loginResult.getAccessToken();
            requestUserInfo(accessToken);
            AccessToken.setCurrentAccessToken(accessToken);
            MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyFour, "success");
            // 登录数据打点
            LoginTraceLog.traceLoginSpecTypeDone(0, 0);
        }

        @Override
        public void onCancel() {
            // Cancel closes the flow with CloseResult rather than a failure, and the token is
            // cleared.
            AccessToken.setCurrentAccessToken(null);
            loginListener.finishWithResult(activity, new CloseResult());
            MCountTracker.trackAppResult(activity, MCountTracker.EventKeys.keyFour, "cancel");
            LoginTraceLog.traceLoginSpecTypeDone(1, 0);
        }

        @Override
        public void onError(FacebookException e) {
            Logger2.logError(e.getMessage());
            AccessToken.setCurrentAccessToken(null);
            // Every SDK error is shown to the player as the no-Facebook-user message; the SDK's
            // detail text goes only to tracking.
            loginListener.finishWithResult(activity, new FailureResult(PluginHelper.getText(activity, R.string.netease_mpay__login_err_no_facebook_user)));
            Map<String, String> map = new HashMap<String, String>();
            map.put("detailMessage", e.getMessage());
            MCountTracker.trackThirdAppWithMap(activity, MCountTracker.EventKeys.keyFour, "fail", map);
            LoginTraceLog.traceLoginSpecTypeDone(1, 0);
        }
    };

    /*
     * 请求用户信息
     */
    private void requestUserInfo(final AccessToken accessToken) {
        GraphRequest request = GraphRequest
                .newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object means the Graph call returned no data, reported as the
                        // data-not-exist failure.
                        if (object != null) {
                            // The Graph name is stored on the listener as the nickname before the
                            // server login starts.
                            loginListener.nickname = object.optString("name");
                            new FacebookLoginTask(activity, loginListener.getGameId(), loginListener.getUid(), loginListener.getConfig(), object.optString("id"), accessToken, new BaseLoginTask.LoginCallback() {
                                @Override
                                public void onError(ResultCallback2.ErrorCode code, String desc) {
                                    // The failure asks for relogin only when the intent is in bind
                                    // mode and the error code requires it.
                                    loginListener.finishWithResult(activity, new FailureResult(desc, loginListener.bindMode && code.requiresRelogin()));
                                }

                                @Override
                                public void onSuccess(String url, LoginResp resp) {
                                    loginListener.finishWithResult(activity, new LoginResult2(url, resp));
                                }
                            }).execute();
                        } else {
                            loginListener.finishWithResult(activity, new FailureResult(PluginHelper.getText(activity, R.string.netease_mpay__err_login_data_not_exist)));
                        }
                    }

                });

        Bundle parameters = new Bundle();
        // Only id, name and email are requested; the callback reads id and name.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

}
