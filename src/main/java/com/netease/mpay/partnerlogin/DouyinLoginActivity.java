/*
 * Runs a Doulink authorization. It shows the SDK's OAuth alert, then picks an account, either the
 * stored "login" account directly or one chosen on the base class's selection page.
 * RefreshTokenTask then reports the OAuth outcome and message for that account to the server.
 * finishAuth is the single exit: it schedules DouYinProxy.handleOAuthResult, then usually calls
 * the intent's doulink callback and dispatches LoginCancelResult. The fields carry the OAuth
 * outcome from the SDK callback into onUserLoggedIn.
 */
package com.netease.mpay.partnerlogin;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ttgame.tob.doulink.DoulinkSDK;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayApi;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.SdkAvailability;
import com.netease.mpay.User;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.intent.DoulinkAuthData;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.login.activity.AccountLoginActivityBase;
import com.netease.mpay.login2.RefreshTokenTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.route.DoulinkAuthState;
import com.netease.mpay.server.response.BooleanResp;
import com.netease.mpay.widget.SharedPrefs;

public class DouyinLoginActivity extends AccountLoginActivityBase {

    /**
     * Set by the OAuth alert callback; stays false if finishAuth runs before that callback.
     */
    private boolean oauthSuccess = false;
    private String oauthMessage = "";
    /**
     * Holds the device id, which becomes the User id for the stored login account.
     */
    private String accountId = "";
    /**
     * Account stored under the key "login"; may be null, which startLogin and onUserLoggedIn both
     * handle.
     */
    private LoginAccount currentLogin = null;

    public DouyinLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    private void requestDouyinAuth(LoginAccount account, boolean ret, String msg) {
        // Sends the account's userId together with the OAuth result and message to the server.
        new RefreshTokenTask(activity, ((DoulinkAuthData) data).getGameId(), ((DoulinkAuthData) data).getUserType(), account.userId, ret, msg, new ResultCallback2<BooleanResp>() {
            @Override
            public void onFailure(ErrorCode errorCode, String msg) {
                Logger2.log("DoulinkAuth: douyinGameAuth onFailure: " + errorCode + ", " + msg);
                alertDialog.showMessage(msg);
                // The server error is converted to an MpayApi code before it goes to the doulink
                // callback.
                int code = MpayApi.ErrorCode.convertErrCode(errorCode);
                finishAuth(false, code, msg);
            }

            @Override
            public void onSuccess(BooleanResp result) {
                String msg;
                Logger2.log("DoulinkAuth: douyinGameAuth onSuccess: " + result.value);
                // A false server answer becomes a failure with code 3.
                if (!result.value) {
                    finishAuth(false, 3, "unknown error");
                    return;
                }
                msg = "success";
                finishAuth(true, 0, msg);
            }
        }).setup().start();
    }

    private void finishAuth(boolean succ, int code, String msg) {
        // When OAuth had succeeded, a failing finish only schedules handleOAuthResult(false) and
        // skips the callback and dispatch. For example, OAuth success plus a server failure ends
        // with just that scheduled call. OAuth refusal plus a server failure calls onError and
        // dispatches the result.
        boolean needCancel = oauthSuccess;
        Logger2.log("DoulinkAuth: retFinish: " + oauthSuccess + ", " + succ + ", " + code + ", " + msg);
        if (succ) {
            scheduleOAuthResult(true);
        } else {
            scheduleOAuthResult(false);
            if (needCancel) return;
        }
        if (((DoulinkAuthData) data).doulinkCallback != null) {
            if (succ) {
                ((DoulinkAuthData) data).doulinkCallback.onSuccess(((DoulinkAuthData) data).doulinkAuthData);
            } else {
                ((DoulinkAuthData) data).doulinkCallback.onError(code, msg);
            }
        }
        ((DoulinkAuthData) data).dispatchResult(activity, new LoginCancelResult());
    }

    private void scheduleOAuthResult(final boolean success) {
        long delayTime;
        // The proxy's result is delayed 1000 ms when DoulinkAuthState reports a blocked call and
        // 500 ms otherwise.
        if (DoulinkAuthState.getInstance().hasBlockedCall()) {
            delayTime = 1000;
        } else {
            delayTime = 500;
        }
        Logger2.log("DoulinkAuth: handleOAuthResult delayMillis: " + delayTime);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                DouYinProxy.getInst().handleOAuthResult(activity, success);
            }
        }, delayTime);
    }

    @Override
    protected void startLogin() {
        // Without Doulink, the flow finishes at once with succ true and code -1, so the callback
        // receives onSuccess.
        if (!SdkAvailability.isDoulinkAvailable()) {
            finishAuth(true, -1, "not support");
            return;
        }
        accountId = this.payConfigLoader.getDeviceStore().getDeviceInfo().deviceId;
        currentLogin = this.payConfigLoader.getAccountStore().getAccountByKey("login");
        DouYinProxy.getInst().showOAuthAlert(activity, ((DoulinkAuthData) data).doulinkAuthData, new DoulinkSDK.OAuthCallback() {
            @Override
            public void onResult(boolean success, String msg) {
                Logger2.log("DoulinkAuth: DoulinkSDK.showOAuthAlert: " + success + ", " + msg);
                oauthSuccess = success;
                oauthMessage = msg;
                // A refused OAuth with no stored login finishes with code -2. Otherwise it goes on
                // with the stored login so the server still hears about the refusal.
                if (!oauthSuccess) {
                    if (currentLogin == null) {
                        finishAuth(true, -2, "no current login");
                    } else {
                        currentAccount = currentLogin;
                        onUserLoggedIn(new User(accountId, currentLogin));
                    }
                } else {
                    // After a successful OAuth, the skip-selection preference uses the stored
                    // login directly. Otherwise the base class shows its account picker, which
                    // later calls onUserLoggedIn.
                    if (SharedPrefs.shouldSkipSelection()) {
                        currentAccount = currentLogin;
                        onUserLoggedIn(new User(accountId, currentLogin));
                    } else {
                        DouyinLoginActivity.super.startLogin();
                    }
                }
            }
        });
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    /**
     * Left empty, so the base class's configuration-change handling is not run on this page.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void onUserLoggedIn(User user) {
        // No account, including a null stored login under skip-selection, finishes with code -5.
        if (currentAccount == null) {
            finishAuth(false, -5, PluginHelper.getText(activity, R.string.netease_mpay__err_auth_login_no_user));
            return;
        }
        // oauthMessage starts as an empty string and is null only when the SDK callback passed
        // null.
        if (oauthMessage == null) {
            finishAuth(false, -5, "extraJson is null");
            return;
        }
        selectAccount(currentAccount);
        requestDouyinAuth(currentAccount, oauthSuccess, oauthMessage);
    }

    protected DoulinkAuthData createIntentData(Intent intent) {
        return new DoulinkAuthData(intent);
    }

    @Override
    public boolean isBackEnabled() {
        // Back finishes with succ true and code -3, and returning true reports the press as
        // handled.
        finishAuth(true, -3, "back clicked");
        return true;
    }

    @Override
    protected String getPageTitle() {
        return PluginHelper.getText(activity, R.string.netease_mpay__choose_doulink_auth_account);
    }

    @Override
    protected OnePassActionData.ActionType2 getLoginParams() {
        return OnePassActionData.ActionType2.DOULINK_AUTH_OTHER_LOGIN;
    }

    @Override
    public void finishLogin() {
        // Closing the page finishes with succ true and code -4.
        finishAuth(true, -4, "close clicked");
    }
}
