/*
 * Carries a login flow's auth arguments between activities and turns the flow's ActivityResult
 * into calls on the caller's AuthenticationCallback. The callback is kept in MpayManager's
 * authCallbacks registry, and only its id goes into the bundle, along with the designated uid and
 * the guest-bind flag. When a page ends, dispatchResult runs checkAuthResult. That method
 * re-checks a LoginResult2 against the stored accounts and may insert a security-message dialog
 * before success is reported; for other results it reports failure or the end of the dialog. The
 * result it returns then finishes the activity. Subclasses add their own extras by overriding
 * fillBundle.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.MpayManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.DailyRewardRecord;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.context.SdkContext;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.view.widget.GuestBindDialog;
import com.netease.mpay.widget.Alerter2;

public class AuthIntentData extends IntentData {
    public AuthenticationCallback callback;
    public String designatedUid;
    public boolean guestBind;
    /**
     * Registry id of callback, or -1 when there is none.
     */
    public long callbackId;

    public AuthIntentData(Intent intent) {
        super(intent);
        callbackId = getLong(intent, IntentExtraKey.AUTH_CALLBACK_ID);
        // An id of -1 marks no callback, so callback stays null.
        callback = callbackId == -1 ? null : MpayManager.getInstance().authCallbacks.get(callbackId);
        designatedUid = getString(intent, IntentExtraKey.DESIGNATED_UID);
        guestBind = getBooleanExtra(intent, IntentExtraKey.IS_GUEST_BIND);
    }

    public AuthIntentData(CommonData common, AuthenticationCallback callback, String designatedUid, boolean guestBind) {
        super(common);
        // Each construction with a non-null callback registers it, which gives this instance its
        // own id.
        callbackId = callback == null ? -1 : MpayManager.getInstance().authCallbacks.register(callback);
        this.callback = callback;
        this.designatedUid = designatedUid;
        this.guestBind = guestBind;
    }

    protected AuthIntentData(AuthIntentData authData) {
        // Copies by value through the public constructor, so the callback is registered anew
        // rather than reusing authData.callbackId.
        this(authData.getCommonData(), authData.callback, authData.designatedUid, authData.guestBind);
    }

    public AuthIntentData withCallback(AuthenticationCallback callback) {
        // Returns a fresh instance with the same common data, designated uid and guest flag but a
        // different callback; this object is unchanged.
        return new AuthIntentData(getCommonData(), callback, designatedUid, guestBind);
    }

    public void dispatchResult(Activity parent, ActivityResult result) {
        // checkAuthResult may replace the result, for example with a LoginCancelResult, so the
        // returned result is finished, not the argument.
        checkAuthResult(parent, result).finishActivity(parent);
    }

    public void showLoginSuccess(final Activity parent, final LoginResult2 loginResult) {
        // Shows the guest-bind dialog for the logged-in account, then reports success on callback.
        // callback is dereferenced here without a null check; the calls from checkAuthResult sit
        // inside its non-null branch.
        new GuestBindDialog(parent, getGameId(), loginResult.uid, loginResult.clientUsername, loginResult.loginType, loginResult.maskRelatedMobile, getUserType())
                .show(loginResult.nickname, loginResult.avatarUrl);
        callback.onLoginSuccess(new User(loginResult));
    }

    /**
     * Offers two buttons. Try-next-time reports success and finishes at once. Reading opens the
     * message center and defers those same two steps until that screen's callback calls
     * onDialogFinish.
     */
    private void showSecurityDialog(final Activity parent, final LoginResult2 loginResult) {
        String title = PluginHelper.getText(parent, R.string.netease_mpay__security_message_warning);
        final String tryNextTime = PluginHelper.getText(parent, R.string.netease_mpay__try_next_time);
        DialogInterface.OnClickListener tryNextTime_oc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoginSuccess(parent, loginResult);
                loginResult.finishActivity(parent);
            }
        };

        String reading = PluginHelper.getText(parent, R.string.netease_mpay__security_message_reading);
        DialogInterface.OnClickListener reading_oc = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The message center gets a callback whose only non-empty method is
                // onDialogFinish, so success is reported after the user leaves that screen.
                ActivityLauncher.launch(parent, ActivityLauncher.ActivityName.UserMessageCenter2Activity, new AuthCallbackData(getCommonData(),
                                new AuthenticationCallback() {
                                    @Override
                                    public void onLoginSuccess(User user) {
                                    }

                                    @Override
                                    public void onDialogFinish() {
                                        showLoginSuccess(parent, loginResult);
                                        loginResult.finishActivity(parent);
                                    }

                                    @Override
                                    public void onLogout(String mpayUser, boolean isServerError) {
                                    }

                                    @Override
                                    public void onLoginFailed(int code, String desc, AuthenticationCallback.LoginData loginData) {
                                    }

                                    @Override
                                    public void onCheckResult(boolean autoClose, boolean enabled) {
                                    }

                                    @Override
                                    public void onReachAASTimeout() {
                                    }

                                    @Override
                                    public void onAASLeftTime(boolean fromPause, long ms) {
                                    }

                                    @Override
                                    public void onRealNameVerified() {
                                    }

                                    @Override
                                    public void onGuestBindSuccess(User user) {
                                    }
                                }
                        ), null, null
                );
            }
        };
        new Alerter2(parent)
                .showAlertDialog(title, reading, reading_oc, tryNextTime, tryNextTime_oc, false);
    }

    public ActivityResult checkAuthResult(final Activity parent, ActivityResult result) {
        if (result instanceof LoginResult2) {
            // The uid is looked up in the stored accounts. A missing record or an empty account
            // name turns the login into a cancel, which then takes the non-login branch below.
            LoginAccount selected = new PayConfigLoader(parent, getGameId()).getAccountStore().getAccount(((LoginResult2) result).uid);
            if (selected == null || TextUtils.isEmpty(selected.account)) {
                result = new LoginCancelResult();
            }
        }

        // With no callback, the result is only returned and nothing is reported.
        if (null != callback) {
            if (result instanceof LoginResult2) {
                final LoginResult2 loginResult = (LoginResult2) result;
                final PayConfigLoader loader = new PayConfigLoader(parent, getGameId());
                DailyRewardRecord dailyReward = loader.getDailyRewardStore().getRecord(loginResult.uid);
                // When the daily record allows a claim today, it is marked and saved before the
                // dialog opens. A copy of the result is then built for the dialog and chained
                // after the original with setNext. In this case success is reported only from the
                // dialog's buttons, while the original result is still returned.
                if (null != dailyReward && dailyReward.canClaimToday()) {
                    dailyReward.markClaimedToday();
                    loader.getDailyRewardStore().saveRecord(loginResult.uid, dailyReward);
                    LoginResult2 securityResult = (LoginResult2) ActivityResult.create(1002, loginResult.buildResultIntent());
                    showSecurityDialog(parent, securityResult);
                    result.setNext(securityResult);
                } else {
                    showLoginSuccess(parent, loginResult);
                }
            } else {
                // For a result that is not a LoginResult2: when the API side is already logged in,
                // the failure goes through SdkContext's callbackLoginFailed; otherwise the caller
                // only learns that the dialog ended.
                if (SdkContext.getInstance().isApiLoggedIn()) {
                    SdkContext.getInstance().callbackLoginFailed(callback);
                } else {
                    callback.onDialogFinish();
                }
            }
        }
        return result;
    }

    public void loginWithUid(Activity parent, String uid) {
        PayConfigLoader loader = new PayConfigLoader(parent, getGameId());
        LoginAccount selected = loader.getAccountStore().getAccount(uid);
        String devId = loader.getDeviceStore().getDeviceInfo().deviceId;

        // An unknown uid or an empty account name dispatches a cancel through the same
        // dispatchResult path as a normal page end.
        if (selected == null || TextUtils.isEmpty(selected.account)) {
            dispatchResult(parent, new LoginCancelResult());
        } else {
            // The account is flagged with extFlagTwo and saved under the current user type before
            // the LoginResult2 built from it is dispatched.
            selected.extFlagTwo = true;
            loader.getAccountStore().saveAccount(selected, getUserType(), true);
            dispatchResult(parent, new LoginResult2(devId, selected));
        }
    }

    /** The key the credentials pages look the account up by, as checkAuthValid does. */
    public String getUid() {
        return getUserType();
    }

    public AuthIntentData withoutCallback() {
        // Returns a copy with no callback and callbackId -1.
        return withCallback((AuthenticationCallback) null);
    }

    public BaseLoginTask.LoginOptions createAuthParam() {
        // Packs the designated uid and the guest-bind flag for the login task.
        return new BaseLoginTask.LoginOptions(designatedUid, guestBind);
    }

    @Override
    protected void fillBundle(Bundle bundle) {
        super.fillBundle(bundle);
        if (callbackId != -1) {
            bundle.putLong(IntentExtraKey.AUTH_CALLBACK_ID.ordinalText(), callbackId);
        }
        // A null designatedUid is left out, while guestBind is always written.
        if (designatedUid != null) {
            bundle.putString(IntentExtraKey.DESIGNATED_UID.ordinalText(), designatedUid);
        }
        bundle.putBoolean(IntentExtraKey.IS_GUEST_BIND.ordinalText(), guestBind);
    }
}
