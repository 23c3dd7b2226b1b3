/*
 * Runs the login screen. onCreate checks the intent data, loads the stored settings and the
 * entrance configuration, and finishes with an EmptyResult when nothing can be offered; otherwise
 * it builds the login dialog, whose events go to a LoginViewCallback. Logins started from here
 * report back through loginResultListener or onActivityResult into handleResult, which routes
 * login, cancel and failure results. Results leave through finishWithResult, which first reports a
 * logout when the selection changed. accountCache, accountCacheHolder, loginConfig and accountList
 * are set in onCreate and must exist before showLoginDialog runs.
 */
package com.netease.mpay.login.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.GlobalConfig;
import com.netease.mpay.Logger2;
import com.netease.mpay.MpayManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.context.SdkContext;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.FailureResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.login.RestoreProxy;
import com.netease.mpay.route.DashenLoginState;
import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.account.model.AccountList2;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.logintype.LoginType;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.GuestLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.view.login2.LoginLayout;
import com.netease.mpay.view.login2.LoginParams;
import com.netease.mpay.view.login2.LoginView;
import com.netease.mpay.widget.AccountStatusChecker;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ViewUtils;

import java.util.ArrayList;

public class LoginActivityDelegate extends BaseLoginActivity {
    /**
     * Replaced in onCreate by the stored settings. Until then it holds defaults, so the fields
     * read from it are default values.
     */
    private AccountConfig accountCacheHolder = new AccountConfig();
    /**
     * A snapshot of cached accounts, capped by the settings' list limit and refreshed on each
     * showLoginDialog; LoginViewCallback removes entries from it directly.
     */
    AccountList2 accountListHolder = new AccountList2();
    /**
     * Replaced in onCreate by the loaded configuration, or by a copy of it when the action
     * restricts login types, so display mode and type changes land on the copy.
     */
    AccountTypeChecker loginConfig = new AccountTypeChecker();
    /**
     * Entrance groups built from loginConfig in onCreate; the field is null before that, and both
     * findSingleAccount and the dialog parameters read it.
     */
    private EntranceConfig.EntranceBuilder accountList;
    private boolean isLandscape = false;

    /**
     * The account selected when the dialog was last built; at finish time hasAccountChanged
     * compares it with the stored selection.
     */
    private LoginAccount selectedAccount;

    PayConfigLoader accountCache;
    LoginLayout loginDialog;
    private LoginParams loginDialogView;
    /**
     * Copied from the caller's extra one-pass data only when its token matches a stored config
     * entry, then passed on to OnePassLoginTask.
     */
    boolean oneKeyLoginFlag = false;

    /**
     * Set by the agreement checkbox or by the service rule dialog, and sent with the server
     * account check.
     */
    boolean serviceRuleAgreed = false;

    /**
     * Set when a single entrance is launched automatically. While it is true, handleBackPressed
     * consumes results that are not logins.
     */
    private boolean loggingOut = false;

    public LoginActivityDelegate(FragmentActivity activity) {
        super(activity);
    }

    private boolean isScanCodeLogin() {
        return OnePassActionData.ActionType2.SCAN_CODE_OTHER_LOGIN == ((OnePassActionData) data).action;
    }

    /**
     * True for the three OTHER_LOGIN actions. The dialog is then mocked, and the cached accounts,
     * one-pass number and auto-launch are all skipped.
     */
    private boolean isOtherLoginType() {
        return OnePassActionData.ActionType2.SCAN_CODE_OTHER_LOGIN == ((OnePassActionData) data).action
                || OnePassActionData.ActionType2.GET_USER_TICKET_OTHER_LOGIN == ((OnePassActionData) data).action
                || OnePassActionData.ActionType2.DOULINK_AUTH_OTHER_LOGIN == ((OnePassActionData) data).action;
    }

    /**
     * Always returns false; the value is passed to LoginParams.
     */
    private boolean isGuestLoginDisabled() {
        return false;
    }

    /**
     * Returns true only when the current selection is complete (both flags set, user id and
     * account present) and the stored selection is missing, incomplete or different. Example:
     * current user A with stored user B gives true, and stored user A with the same account gives
     * false. A null selection or a null accountCache gives false.
     */
    private boolean hasAccountChanged() {
        if (selectedAccount == null
                || !selectedAccount.extFlagTwo
                || !selectedAccount.extFlagOne
                || selectedAccount.userId == null
                || selectedAccount.account == null) {
            return false;
        }
        if (accountCache == null) {
            return false;
        }
        LoginAccount curSelectedAccount = selectedAccount;
        LoginAccount lastSelectedAccount = accountCache.accounts().getSelectedAccount(((OnePassActionData) data).getUserType());
        if (lastSelectedAccount != null
                && lastSelectedAccount.extFlagTwo
                && lastSelectedAccount.extFlagOne
                && lastSelectedAccount.userId != null
                && lastSelectedAccount.account != null) {
            return !curSelectedAccount.userId.equals(lastSelectedAccount.userId)
                    || !curSelectedAccount.account.equals(lastSelectedAccount.account);
        }
        // A stored selection that is missing or incomplete counts as a change.
        return true;
    }

    /**
     * Re-logs a cached account with GuestLoginTask. A success goes to MpayManager and returns
     * through onActivityResult. An error is first offered to MpayManager.handleLoginError, and
     * only when that calls onFail does this code choose between a message, a rebuilt dialog and a
     * retry through handleExpiredAccount.
     */
    private void loginWithAccount(final LoginAccount account) {
        BaseLoginTask.LoginCallback callback = new BaseLoginTask.LoginCallback() {
            @Override
            public void onError(final ResultCallback2.ErrorCode errorCode, final String message) {
                MpayManager.getInstance().handleLoginError(activity, ((OnePassActionData) data).buildCommonData(),
                        errorCode, account, null, Integer.valueOf(4),
                        new MpayManager.FailCallback() {
                            @Override
                            public void onFail() {
                                LoginAccount repository = accountCache.accounts().getAccount(account.userId);
                                // An account that is no longer cached, or one in or past deletion,
                                // is not retried, so the dialog is rebuilt from the current cache.
                                if (repository == null || errorCode == ResultCallback2.ErrorCode.ERR_ACCOUNT_IN_DELETION || errorCode == ResultCallback2.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                                    // A deleted account of login type 2 gets a blocking message
                                    // dialog instead of a toast.
                                    if (account.loginType == 2 && errorCode == ResultCallback2.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                                        new Alerter2(activity).showMessageDialog(PluginHelper.getText(activity, R.string.netease_mpay__login_guest_account_has_been_deleted_tips), PluginHelper.getText(activity, R.string.netease_mpay__ok));
                                    } else {
                                        toast(message);
                                    }
                                    showLoginDialogAgain();
                                } else {
                                    // The account name is taken from the cache.
                                    // handleExpiredAccount is called only while the name is still
                                    // empty, because with a non-empty name it would call
                                    // loginWithAccount again.
                                    account.account = repository.account;
                                    if (loginConfig != null
                                            && loginConfig.isLoginTypeEnabled(activity, account.loginType)
                                            && TextUtils.isEmpty(account.account)) {
                                        handleExpiredAccount(account, message);
                                    } else {
                                        toast(message);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onSuccess(String token, LoginResp resp) {
                MpayManager.getInstance().handleLoginResult(activity, ((OnePassActionData) data).buildCommonData(), token, resp, null, Integer.valueOf(4), new MpayManager.ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
                        LoginActivityDelegate.this.onActivityResult(requestCode, resultCode, data, result);
                    }
                });
            }
        };
        GuestLoginTask.BindListener bindListener = new GuestLoginTask.BindListener() {
            @Override
            public void onBind() {
                MpayManager.getInstance().startBind(activity, ((OnePassActionData) data).getCommonData(), true, null, new ActivityLauncher.RouteCallback(true), Integer.valueOf(12));
            }
        };
        new GuestLoginTask(activity, ((OnePassActionData) data).getGameId(), ((OnePassActionData) data).getUserType(), account, true, callback, bindListener).execute();
    }

    /**
     * Chooses how to re-log a stored account, and the first match wins. A null account gets an
     * expired toast. A non-empty account name is retried directly. An external type-2 login only
     * gets a toast. An entrance flagged for mobile relogin resets the dialog page when the
     * settings require it or the account used SMS. Otherwise an enabled type starts a full login
     * of that type, and a disabled type gets a toast. The second argument becomes the new login's
     * account id.
     */
    void handleExpiredAccount(LoginAccount account, String unqueried) {
        if (null == account) {
            toast(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        }

        if (!TextUtils.isEmpty(account.account)) {
            loginWithAccount(account);
            return;
        }

        if (account.loginType == 2 && account.isExtLogin()) {
            toast(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
            return;
        }

        if (loginConfig.getEntrance(account.loginType).reloginByMobile &&
                (accountCacheHolder.mobileReloginRequired || AccountInfoMapper.isLoginBySms(account))) {
            toast(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile));
            loginDialog.reselectPage();
            return;
        }

        if (loginConfig.isLoginTypeEnabled(activity, account.loginType)) {
            // The third flag is always false here, because a non-empty account name returned
            // earlier.
            MpayManager.LoginOptions options = new MpayManager.LoginOptions(account.loginType, false, !TextUtils.isEmpty(account.account)).fillFromAccount(account).setAccountId(unqueried);
            MpayManager.getInstance().loginWithOptions(activity, ((OnePassActionData) data).buildCommonData(), options,
                    Integer.valueOf(6), loginResultListener);
        } else {
            toast(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
    }

    /**
     * Receives the results of logins started with request code 6. A failure becomes a toast and
     * leaves the dialog as it is; any other result goes through normal result handling.
     */
    private final MpayManager.ActivityResultCallback loginResultListener = new MpayManager.ActivityResultCallback() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
            if (result instanceof FailureResult) {
                toast(((FailureResult) result).reason);
            } else {
                LoginActivityDelegate.this.onActivityResult(requestCode, resultCode, data, result);
            }
        }
    };

    /**
     * Finishes at once when the status checker is unavailable or the result's channel is valid.
     * Otherwise, with a forced platform enabled, that platform is written into both the result and
     * the stored logged-in account. Failing that, when platform selection is enabled, not fixed by
     * the caller, and the result carries platform -1, the user is logged out locally and sent to
     * platform selection instead of finishing.
     */
    private void handleLoginResult(LoginResult2 result) {
        if (!AccountStatusChecker.isAvailable() || LoginAccount.isValidChannel(result.loginChannel)) {
            finishWithResult(result);
            return;
        }

        if (GlobalConfig.ForcedPlatform.isForceMuMuEnabled()) {
            LoginAccount account = accountCache.accounts().getLoggedInAccount(((OnePassActionData) data).getUserType());
            if (account != null) {
                result.platform = GlobalConfig.ForcedPlatform.getForcedPlatform();
                account.platform = GlobalConfig.ForcedPlatform.getForcedPlatform();
                accountCache.accounts().saveLoggedInAccount(account, ((OnePassActionData) data).getUserType(), true);
            }
        } else if (loginConfig.platformSelectEnabled && !((OnePassActionData) data).platformFixed && -1 == result.platform) {
            accountCache.accounts().logout(result.uid, ((OnePassActionData) data).getUserType());
            openPlatformSelect();
            return;
        }
        finishWithResult(result);
    }

    /**
     * Douyin cloud mode never counts as empty. Otherwise an empty first group means there is
     * nothing to offer, and onCreate then finishes with an EmptyResult.
     */
    private static boolean isAccountListEmpty(EntranceConfig.EntranceBuilder builder) {
        if (LoginContext.getInstance().isDouYinCloud()) {
            return false;
        }
        return builder.groups == null || builder.groups.isEmpty()
                || builder.groups.get(0) == null
                || builder.groups.get(0).entrances.isEmpty();
    }

    /**
     * Returns true when the result has been consumed, which happens only while loggingOut. It then
     * finishes the screen, unless the dialog holds a user login page, in which case the result is
     * dropped. When it returns false, the caller goes on to show the dialog again.
     */
    private boolean handleBackPressed(ActivityResult result) {
        if (loggingOut) {
            if (loginDialog != null && loginDialog.isWithUserLogin()) {
                return true;
            } else {
                finishWithResult(result);
                return true;
            }
        }

        return false;
    }

    /**
     * The exit for results. The logout notice carries the previously selected user id with false
     * and is sent before the result is dispatched. Empty and cancel results are also tracked as
     * cancelled.
     */
    void finishWithResult(ActivityResult result) {
        if (((OnePassActionData) data).callback != null && hasAccountChanged()) {
            ((OnePassActionData) data).callback.onLogout(selectedAccount.userId, false);
        }
        ((OnePassActionData) data).dispatchResult(activity, result);
        // Goes through the setter so that SdkContext's direct-login flag is reset together with
        // loggingOut.
        setLoggingOut(false);
        DashenLoginState.getInstance().setBlocking(false);

        if ((result instanceof EmptyResult) || (result instanceof LoginCancelResult)) {
            MCountTracker.trackLoginFinish((Context) activity, ((OnePassActionData) data).getGameId(), (Integer) null, "cancel");
            LoginTraceLog.traceLoginDone(1);
        }
    }

    /**
     * Keeps the local flag and SdkContext's direct-login flag in step, so loggingOut should only
     * change through here.
     */
    private void setLoggingOut(boolean loggingOut) {
        this.loggingOut = loggingOut;
        SdkContext.getInstance().setDirectLogin(loggingOut);
    }

    /**
     * Takes a login type or page index and starts a login of that type through MpayManager with
     * request code 6; its result arrives in loginResultListener.
     */
    void handleErrorCode(int errorCode) {
        // 10001 is shown inside the dialog instead of starting a separate login
        if (10001 == errorCode) {
            loginDialog.showSecondChannelPage();
        } else {
            MpayManager.LoginOptions options = new MpayManager.LoginOptions(errorCode, true, false);
            MpayManager.getInstance().loginWithOptions(activity, ((OnePassActionData) data).buildCommonData(), options,
                    Integer.valueOf(6), loginResultListener);
        }
    }

    /**
     * Builds dialog parameters from the cache and the config, then either updates the live dialog
     * (alive is true and a dialog exists) or creates and shows a new one. It returns early while
     * hasPermission is true. For actions that are not other-login it may auto-launch a single
     * entrance and skip the dialog. Afterwards a direct relogin retries an account, and a pending
     * blocking state starts one type-24 login.
     */
    private void showLoginDialog(boolean alive) {
        if (hasPermission()) {
            return;
        }
        // Reloads the cache so that accounts changed or removed by earlier tasks show up; the
        // reads below depend on this load.
        accountCache.accounts().load(activity);

        accountListHolder = accountCache.accounts().getAccountList(accountCacheHolder.accountListLimit);
        selectedAccount = accountCache.accounts().getSelectedAccount(((OnePassActionData) data).getUserType());
        isLandscape = ViewUtils.isLandscape((Context) activity);
        (loginDialogView = new LoginParams(accountList,
                loginConfig.getEntrance(7).getPayItems(),
                loginConfig.getEntrance(14).getPayItems(),
                loginConfig.entrances, loginConfig.findEntrance(1).getText(activity), isGuestLoginDisabled(),
                accountCacheHolder.sdkId, accountCacheHolder.loginPageOption, loginConfig.displayMode, loginConfig.displayOption))
                .setMocked(isOtherLoginType());
        // Other-login actions keep the mocked parameters without the logged-in account, the cached
        // list, the one-pass number or the auto-launch.
        if (!isOtherLoginType()) {
            loginDialogView.setLoginInfo(accountCache.accounts().getLoggedInAccount(((OnePassActionData) data).getUserType()), accountListHolder);
            if (((OnePassActionData) data).extraOnePass != null
                    && !TextUtils.isEmpty(((OnePassActionData) data).extraOnePass.mobile)
                    && !TextUtils.isEmpty(((OnePassActionData) data).extraOnePass.token)) {
                // The prefilled mobile is used only when the caller's token matches a stored
                // entry, which supplies the service name and link.
                DepositInfo.Entry entry = new CommonConfigStore(activity).getCommonConfig().getEntry(((OnePassActionData) data).extraOnePass.token);
                if (entry != null) {
                    oneKeyLoginFlag = ((OnePassActionData) data).extraOnePass.agreed;
                    loginDialogView.setSdkParams(((OnePassActionData) data).extraOnePass.mobile, entry.serviceName, entry.serviceUrl);
                }
            }

            // 若只有一种可选登录方式，直接登录。
            if (tryShowAccountList(false)) {
                return;
            }
        }

        if (alive && loginDialog != null) {
            loginDialog.setData(loginDialogView);
            loginDialog.refreshUserLogin();
        } else {
            // A new layout also gets a fresh agreement panel built from the current settings.
            loginDialog = new LoginLayout(activity, loginDialogView, loginDialogListener, createAgreementPanel(accountCacheHolder));
            loginDialog.show();
        }

        // Direct relogin hides the content and retries the last user. If there is none, it uses
        // the first cached account, if any.
        if (OnePassActionData.ActionType2.DIRECT_RE_LOGIN == ((OnePassActionData) data).action) {
            // handleResult makes the content visible again when a result that is not a login
            // arrives.
            setContentVisibility(View.INVISIBLE);
            LoginAccount account = null;
            if (!TextUtils.isEmpty(accountListHolder.lastUserId)) {
                account = accountCache.accounts().getAccount(accountListHolder.lastUserId);
            }
            // Example: lastUserId is set but no longer cached, and the list holds X then Y, so X
            // is retried. With an empty list, account stays null and only the expired toast
            // appears.
            if (account == null && !accountListHolder.accounts.isEmpty()) {
                account = accountListHolder.accounts.get(0);
            }
            handleExpiredAccount(account, null);
        }

        if (DashenLoginState.getInstance().isBlocking()) {
            // Clearing the flag after the call means each blocking state triggers this login once.
            handleErrorCode(24);
            DashenLoginState.getInstance().setBlocking(false);
        }
    }

    /**
     * Launches the only entrance when there is exactly one. With alive false this happens only if
     * the parameters offer a single user login; with alive true the check always runs. Returns
     * true when a login was started, after setting loggingOut so that back and non-login results
     * finish the screen.
     */
    final boolean tryShowAccountList(boolean alive) {
        if (alive || (loginDialogView != null && loginDialogView.isOnlyOneUserLogin())) {
            EntranceConfig entryConfig = findSingleAccount();
            if (null != entryConfig) {
                setLoggingOut(true);
                handleErrorCode(entryConfig.type);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the one entrance only when the settings' auto-entrance mode is 2, accountList's flag
     * is off, there is exactly one group holding exactly one non-null entrance, and that
     * entrance's type is secondary; any other case returns null.
     */
    private EntranceConfig findSingleAccount() {
        if (accountCacheHolder.autoEntranceMode != 2) {
            return null;
        }

        if (!accountList.flag && accountList.groups.size() == 1) {
            ArrayList<EntranceConfig> optionalAccount = accountList.groups.get(0).entrances;
            if (optionalAccount.size() == 1) {
                EntranceConfig entranceConfig = optionalAccount.get(0);
                if (entranceConfig != null && LoginType.isSecondaryType(entranceConfig.type)) {
                    return entranceConfig;
                }
            }
        }
        return null;
    }


    /**
     * One listener instance for the life of the delegate, handed to each new LoginLayout.
     */
    private final LoginView loginDialogListener = new LoginViewCallback(this);


    /**
     * Creates a new dialog (alive false) instead of updating the current one.
     */
    private void refreshLoginDialog() {
        showLoginDialog(false);
    }

    /**
     * Updates the existing dialog in place when one is shown.
     */
    private void showLoginDialogAgain() {
        showLoginDialog(true);
    }

    private boolean isSwitchAccount() {
        return OnePassActionData.ActionType2.SWITCH_ACCOUNT == ((OnePassActionData) data).action;
    }

    private boolean isGetUserTicketOtherLogin() {
        return OnePassActionData.ActionType2.GET_USER_TICKET_OTHER_LOGIN == ((OnePassActionData) data).action;
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createIntentData(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rebuild happens only when the orientation differs from the one recorded at the last
        // build.
        if (loginDialog != null && isLandscape != (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation)) {
            refreshLoginDialog();
        }
    }

    /**
     * Login results go through handleLoginResult, and cancels finish straight away. A failure
     * either rebuilds the dialog (reLogin) or may finish while loggingOut, then shows the content
     * and toasts the reason. Any other result may finish while loggingOut; otherwise the dialog is
     * rebuilt when it is missing or on its QR page, and the content is shown again.
     */
    @Override
    protected void handleResult(ActivityResult result) {
        if (result instanceof LoginResult2) {
            handleLoginResult((LoginResult2) result);
        } else if (result instanceof LoginCancelResult) {
            finishWithResult(result);
        } else if (result instanceof FailureResult) {
            FailureResult faiResult = (FailureResult) result;
            if (faiResult.reLogin) {
                refreshLoginDialog();
            } else {
                if (handleBackPressed(result)) {
                    return;
                }
            }
            setContentVisibility(View.VISIBLE);
            toast(faiResult.reason);
        } else {
            if (handleBackPressed(result)) {
                return;
            }

            if (loginDialog == null || loginDialog.isQrcodeLogin()) {
                refreshLoginDialog();
            }
            setContentVisibility(View.VISIBLE);
        }
    }

    protected OnePassActionData createIntentData(Intent intent) {
        return new OnePassActionData(intent);
    }

    /**
     * Order matters: the settings load before the switch-account handling and before typeOrder is
     * set, and the entrances must exist before refreshLoginDialog runs.
     */
    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);

        // Without a callback or a game id there is nowhere to report, so the screen finishes at
        // once.
        if (((OnePassActionData) data).callback == null ||
                ((OnePassActionData) data).getGameId() == null) {
            new EmptyResult().finishActivity(activity);
            return;
        }

        accountCache = new PayConfigLoader(activity, ((OnePassActionData) data).getGameId());
        accountCacheHolder = accountCache.settings().getConfig();
        // Switching accounts logs out the current user first. With logoutByCallback the caller is
        // told with true and the screen finishes without a dialog; otherwise the caller is told
        // with false and login continues.
        if (isSwitchAccount()) {
            LoginAccount account = accountCache.accounts().getLoggedInAccount(((OnePassActionData) data).getUserType());
            if (account != null && !TextUtils.isEmpty(account.userId)) {
                accountCache.accounts().logout(account.userId, ((OnePassActionData) data).getUserType());
                if (((OnePassActionData) data).callback != null) {
                    if (accountCacheHolder.logoutByCallback) {
                        ((OnePassActionData) data).callback.onLogout(account.userId, true);
                        new EmptyResult().finishActivity(activity);
                        return;
                    } else {
                        ((OnePassActionData) data).callback.onLogout(account.userId, false);
                    }
                }
            }
        }
        loginConfig = AccountTypeChecker.load(activity, ((OnePassActionData) data).getGameId());
        // These two actions use copies limited to configured channel lists, and the first also
        // forces display mode 1.
        if (isGetUserTicketOtherLogin()) {
            loginConfig = loginConfig.copy();
            loginConfig.displayMode = 1;
            loginConfig.setLoginTypes(GlobalConfig.pinnedChannels);
        } else if (isScanCodeLogin()) {
            loginConfig = loginConfig.copy();
            loginConfig.setLoginTypes(GlobalConfig.singleChannel);
        }
        // Set before buildEntrances, which reads loginConfig.
        loginConfig.typeOrder = LoginTypeHelper.Converter.parse(accountCacheHolder.loginTypeConfig);
        accountList = loginConfig.buildEntrances(activity);

        if (isAccountListEmpty(accountList)) {
            new EmptyResult().finishActivity(activity);
            return;
        }

        refreshLoginDialog();
        if (!TextUtils.isEmpty(((OnePassActionData) data).reason)) {
            toast(((OnePassActionData) data).reason);
        }

        // Registered under a key that onBackPressed uses to unregister it. An account entering or
        // finishing deletion triggers showLoginDialogAgain, which reloads the cache and updates
        // the dialog in place.
        Base64Util.registerReceiver(activity, "KEY_LOGIN_ACTIVITY", "ACTION_ACCOUNT_DELETE_STATUS_CHANGED", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                Logger2.log("RECEIVER_TAG KEY_LOGIN_ACTIVITY" + intent.toString());
                Base64Util.StatusInfo statusInfo = Base64Util.parse(intent);

                if (statusInfo.inDeletion || statusInfo.deleted) {
                    showLoginDialogAgain();
                }

            }
        });
    }

    /**
     * Tells the caller's auth callbacks that the login was closed, uploads login data and drops
     * the receiver before the base handling runs.
     */
    @Override
    public void onBackPressed() {
        if (((OnePassActionData) data).callback != null &&
                MpayManager.getInstance().authCallbacks != null) {
            MpayManager.getInstance().authCallbacks.onLoginClosed(((OnePassActionData) data).callbackId);
        }
        RestoreProxy.getInstance().uploadLoginData();
        Base64Util.unregisterReceiver(activity, "KEY_LOGIN_ACTIVITY");
        super.onBackPressed();
    }

    /**
     * Always returns true. A pending privacy step is handled by the dialog's own back; otherwise
     * the screen finishes with an EmptyResult, which finishWithResult tracks as a cancel.
     */
    @Override
    public boolean isBackEnabled() {
        if (loginDialog != null && loginDialog.hasPendingPrivacy()) {
            loginDialog.onBack();
        } else {
            finishWithResult(new EmptyResult());
        }
        return true;
    }


}
