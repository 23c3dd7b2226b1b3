/*
 * Re-checks an already linked Battle.net account and hands its credentials to the caller. onCreate
 * requires the static flag set by BattleNetInitActivity and a stored account for the uid that has
 * a non-empty extAccountId. It then registers a flow listener on a fresh CallbackManager and
 * starts the MobileAuth flow. An authenticated account whose id equals that extAccountId has its
 * token saved into the stored account and its fields returned as a string map; any other outcome
 * maps to an error code. checkAuthValid is a separate static check that uses MobileAuth's current
 * session and no activity state.
 */
package com.netease.mpay.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.blizzard.mobile.auth.AuthenticationFlowListener;
import com.blizzard.mobile.auth.CallbackManager;
import com.blizzard.mobile.auth.MobileAuth;
import com.blizzard.mobile.auth.OnAuthenticatedAccountSetListener;
import com.blizzard.mobile.auth.account.BlzAccount;
import com.blizzard.mobile.auth.error.BlzMobileAuthError;
import com.netease.mpay.CheckAuthValidCallback;
import com.netease.mpay.GetCredentialsErrCode;
import com.netease.mpay.Logger2;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.GetCredentialsData;
import com.netease.mpay.intent.IntentData;
import com.netease.ntunisdk.ngplugin.proxy.PluginActivityProxy;

import java.util.HashMap;

/**
 * Checks an already linked Battle.net account against the stored one and reports the result
 * through credentialsCallback of the credentials data. Every path ends the hosting activity.
 */
public class BattleNetAuthActivity extends BaseLoginActivity {

    /**
     * Stored account for the uid: its extAccountId is the id the flow must return, and its
     * extAccessToken is refreshed on success.
     */
    private LoginAccount accountInfo;
    private PayConfigLoader loginHelper;
    /**
     * Created in startBattleNetAuth; onActivityResult offers results to it first.
     */
    private CallbackManager callbackManager;

    public BattleNetAuthActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * The new token is saved only when the helper, the stored account and the token are all
     * present. The map is then filled from the account's getters and passed to onSuccess.
     */
    private void onAccountAuthenticated(BlzAccount data) {
        if (loginHelper != null && accountInfo != null && !TextUtils.isEmpty(data.getAuthToken())) {
            Logger2.log("BattleNet update ext_access_token");
            accountInfo.extAccessToken = data.getAuthToken();
            loginHelper.getAccountStore().saveAccount(accountInfo, ((GetCredentialsData) this.data).getUid(), true);
        }

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("accountId", data.getAccountId());
        result.put("authToken", data.getAuthToken());
        result.put("regionId", data.getRegionId());
        // getEnvironmentType() is dereferenced with no null check, so a null environment type
        // throws here, before credentialsCallback is reached.
        result.put("environmentType", data.getEnvironmentType().getValue());
        result.put("version", data.getVersion());
        result.put("accountName", data.getAccountName());
        result.put("battleTag", data.getBattleTag());
        result.put("bnetGuestID", data.getBnetGuestId());
        result.put("displayName", data.getDisplayName());

        ((GetCredentialsData) this.data).credentialsCallback.onSuccess(result);
        this.activity.finish();
    }

    /**
     * Reports the code through onFail and ends the activity.
     */
    private void onAccountFailed(GetCredentialsErrCode error) {
        ((GetCredentialsData) this.data).credentialsCallback.onFail(error);
        this.activity.finish();
    }

    public static void checkAuthValid(String accountId, final CheckAuthValidCallback callback) {
        // result codes: 0 valid, 5 account mismatch, 6 token invalid, 7 not authenticated
        int retCode = 7;
        boolean isAuthValid;
        // When no session exists, retCode stays 7 and false is reported synchronously at the end.
        if(MobileAuth.getInstance().isAuthenticated()){
            BlzAccount account = MobileAuth.getInstance().getAuthenticatedAccount();
            // Only an authenticated account with the requested id is re-set through MobileAuth,
            // and the answer then comes asynchronously from the listener.
            if(account != null && TextUtils.equals(account.getAccountId(), accountId)){
                MobileAuth.getInstance().setAuthenticatedAccount(account.getAccountId(), new OnAuthenticatedAccountSetListener() {
                    @Override
                    public void onAuthenticatedAccountSet(BlzAccount data) {
                        Logger2.log("BattleNet onAuthenticatedAccountSet: " + data.toString());
                        int retCode = 0;
                        boolean isAuthValid;
                        // The account reported back is compared again: a match gives 0 and true, a
                        // mismatch gives 5 and false.
                        if(TextUtils.equals(data.getAccountId(), accountId)){
                            isAuthValid = true;
                        } else {
                            Logger2.log("BattleNet isAuthValid: not consistent 2");
                            isAuthValid = false;
                            retCode = 5;
                        }
                        callback.isAuthValid(retCode, isAuthValid);
                    }

                    @Override
                    public void onAuthenticatedAccountRemoved() {
                        Logger2.log("BattleNet onAuthenticatedAccountRemoved");
                        // Removal and error both report 6 with false.
                        callback.isAuthValid(6, false);
                    }

                    @Override
                    public void onError(BlzMobileAuthError error) {
                        Logger2.log("BattleNet onError: " + error.getCode() + " " + error.getMessage());
                        callback.isAuthValid(6, false);
                    }
                });
                // Returns so the synchronous report below does not send a second result; the
                // listener answers later.
                return;
            } else {
                // The session belongs to another account or has none: 5 and false are reported
                // synchronously.
                retCode = 5;
                isAuthValid = false;
                Logger2.log("BattleNet isAuthValid: not consistent 1");
            }
        } else {
            isAuthValid = false;
            Logger2.log("BattleNet isAuthValid: not authenticate");
        }
        callback.isAuthValid(retCode, isAuthValid);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return buildIntentData(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
        // Results that the CallbackManager claims stop here; all others go to the base
        // handleResult.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.handleResult(result);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Depends on the static flag that BattleNetInitActivity.initSdk sets.
        if (!BattleNetInitActivity.isInitialized()) {
            Logger2.log("BattleNet not initialized");
            onAccountFailed(GetCredentialsErrCode.NOT_INITIALIZED);
            return;
        }

        loginHelper = new PayConfigLoader(activity, ((GetCredentialsData) data).getGameId());
        accountInfo = loginHelper.getAccountStore().findAccount(((GetCredentialsData) data).getUid());

        // A missing stored account or an empty extAccountId reports USER_NOT_LOGIN without
        // starting any flow.
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.extAccountId)) {
            onAccountFailed(GetCredentialsErrCode.USER_NOT_LOGIN);
        } else {
            startBattleNetAuth(accountInfo.extAccountId);
        }
    }

    protected GetCredentialsData buildIntentData(Intent intent) {
        return new GetCredentialsData(intent);
    }

    public void startBattleNetAuth(final String accountId) {

        // The listener is registered before the flow starts, so the flow's callbacks reach it.
        callbackManager = CallbackManager.Factory.create();
        MobileAuth.getInstance().registerAuthFlowListener(callbackManager, new AuthenticationFlowListener() {
            @Override
            public void onAuthenticated(BlzAccount data) {
                Logger2.log("BattleNet onSuccess: " + data.toString());
                String authToken = data.getAuthToken();
                String bnetGuestId = data.getAccountId();

                // Success needs a non-empty token and id, and the id must equal the expected one.
                // If the flow signs in a different account, the result is ACCOUNT_NOT_MATCH.
                if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(bnetGuestId) && TextUtils.equals(bnetGuestId, accountId)) {
                    onAccountAuthenticated(data);
                } else {
                    onAccountFailed(GetCredentialsErrCode.ACCOUNT_NOT_MATCH);
                }
            }

            @Override
            public void onCancel() {
                Logger2.log("BattleNet onCancel");
                // Cancel and error both map to UNKNOWN_ERR.
                onAccountFailed(GetCredentialsErrCode.UNKNOWN_ERR);
            }

            @Override
            public void onError(BlzMobileAuthError data) {
                Logger2.log("BattleNet onError: " + data.getCode() + " " + data.getMessage());
                onAccountFailed(GetCredentialsErrCode.UNKNOWN_ERR);
            }
        });

        // The flow is launched on the origin activity behind the plugin proxy, not on the proxy
        // itself.
        if(this.activity instanceof PluginActivityProxy){
            Activity activity = ((PluginActivityProxy) this.activity).getOriginActivity();
            MobileAuth.getInstance().startAuthenticationFlow(activity);
        }

    }

}
