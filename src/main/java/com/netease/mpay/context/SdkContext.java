/*
 * Keeps process-wide SDK state in one lazily created singleton: the host activity, app id and key,
 * config, a PayConfigLoader built in init, the current scene code, login data and two login flags.
 * init must run before getContext, which dereferences the stored activity. Scene setters log each
 * change with its label. callbackLoginFailed reads the stored login data to pick the failure code
 * and message.
 */
package com.netease.mpay.context;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.logintype.LoginType;

public class SdkContext {
    public static final class Scene {
        /**
         * Gives the label used in the scene log line; an unlisted code such as 5 yields an empty
         * string.
         */
        private static String sceneName(int scene) {
            switch (scene) {
                case 0:
                    return "NONE";
                case 1:
                    return "LOGIN";
                case 2:
                    return "PAY";
                case 3:
                    return "USER_CENTER";
                case 4:
                    return "GUEST_BIND";
                case 11:
                    return "ROLE_BIND_LOGIN";
                default:
                    return "";
            }
        }
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SdkContext instance = null;
    private Activity activity;
    private String appId;
    private String appKey;
    // Scene codes as listed in Scene.sceneName
    private int currentScene = 0;
    private AuthenticationCallback.LoginData loginData;
    private MpayConfig config;
    private PayConfigLoader authHelper;
    private volatile boolean apiLoggedIn;
    private volatile boolean directLogin;

    private SdkContext() {
    }

    public static SdkContext getInstance() {
        // The outer check skips locking once the instance exists.
        if (instance == null) {
            synchronized (SdkContext.class) {
                // Rechecked under the lock so two threads that both saw null do not each create an
                // instance.
                if (instance == null) {
                    instance = new SdkContext();
                }
            }
        }
        return instance;
    }

    private void setCurrentScene(int newScene) {
        Logger2.log("SdkContext: setCurrentScene: " + newScene + " " + Scene.sceneName(newScene));
        currentScene = newScene;
    }

    private void resetScene() {
        setCurrentScene(0);
    }

    public void setLoginData(int lastLoginType, boolean isTokenLogin) {
        Logger2.log(String.format("SdkContext: lastLoginType: %s, %s, %s",
                lastLoginType, LoginType.getTypeName(lastLoginType), isTokenLogin));
        // Created on first use and then updated in place, so the object already handed to a
        // callback is the one that changes.
        if (this.loginData == null) {
            this.loginData = new AuthenticationCallback.LoginData();
        }
        this.loginData.lastLoginType = lastLoginType;
        this.loginData.isTokenLogin = isTokenLogin;
    }

    public void init(Activity activity, String appId, String appKey, MpayConfig config) {
        this.activity = activity;
        this.appId = appId;
        this.appKey = appKey;
        this.config = config;
        this.authHelper = new PayConfigLoader(activity, appId);
    }

    public void callbackLoginFailed(AuthenticationCallback loginCallback) {
        Logger2.log("SdkContext: Enter tryCallbackLoginFailed");

        // Read once into a local so the null test and both uses below see the same object even if
        // reset clears the field meanwhile.
        final AuthenticationCallback.LoginData loginData = this.loginData;
        if (null == loginCallback) {
            return;
        }

        // 1: a login attempt was made and failed, 2: no login data, treated as user cancel
        loginCallback.onLoginFailed(
                null != loginData ? 1 : 2,
                null != loginData ? String.format("Login failed: %s", LoginType.getTypeName(loginData.lastLoginType)) : "User cancelled",
                loginData
        );
    }

    public void setDirectLogin(boolean directLogin) {
        Logger2.log(String.format("SdkContext: setDirectLogin: %s", directLogin));
        this.directLogin = directLogin;
    }

    public String getAppId() {
        return appId;
    }

    public void setApiLoggedIn(boolean loggedIn) {
        Logger2.log("SdkContext: setApiLoginState: " + loggedIn);
        this.apiLoggedIn = loggedIn;
    }

    public Context getContext() {
        return activity.getApplicationContext();
    }

    public Activity getActivity() {
        return activity;
    }

    public int getLastLoginType() {
        final AuthenticationCallback.LoginData loginData = this.loginData;
        // Returns 0 when nothing was recorded, for example before setLoginData or after reset.
        if (null == loginData) {
            return 0;
        }
        return loginData.lastLoginType;
    }

    public boolean isDirectLogin() {
        return directLogin;
    }

    public boolean isApiLoggedIn() {
        return apiLoggedIn;
    }

    public boolean isLoginScene() {
        final int scene = currentScene;
        // Role-bind login (11) also counts, so this is true after either setLoginScene or
        // setRoleBindLoginScene.
        return 1 == scene || 11 == scene;
    }

    public void setLoginScene() {
        setCurrentScene(1);
    }

    /**
     * Clears only session state; the activity, app id, key, config, authHelper and directLogin are
     * kept.
     */
    public void reset() {
        resetScene();
        setApiLoggedIn(false);
        loginData = null;
    }

    public boolean isRoleBindLoginScene() {
        return 11 == currentScene;
    }

    public void setRoleBindLoginScene() {
        setCurrentScene(11);
    }

    /**
     * Unlike reset, leaves login data and the API login flag untouched.
     */
    public void clearScene() {
        resetScene();
    }
}
