/*
 * Shows a page of the accounts saved on the device for a game and logs the user in with the one
 * they pick. onCreate builds the config loader, reads the stored AccountConfig and creates the
 * alert helper, then startLogin opens the page. showLoginDialog reloads and filters the saved
 * list, picks a default account and wires the page callbacks. A picked account with a non-empty
 * account value is tried first with GuestLoginTask; otherwise loginWithAccount chooses between an
 * expiry failure, a mobile re-login and MpayManager.loginWithOptions. Logins started from here
 * report back through authCallback, which reloads the list and passes the user to onUserLoggedIn.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.MpayManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.User;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.account.model.AccountList2;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.intent.FailureResult;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.GuestLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.view.login.ScanCodeLoginPage;
import com.netease.mpay.widget.Alerter2;

import java.util.Iterator;
import java.util.List;

/**
 * Base for pages that log in with an account already stored on the device. Setup happens in
 * onCreate, which loads the config and store and then shows the account page.
 */
public abstract class AccountLoginActivityBase<T extends AuthIntentData> extends BaseLoginActivity<T> {

    protected Resources resources;
    protected PayConfigLoader payConfigLoader;
    /**
     * Replaced on each loadAccountList call and after each successful login in authCallback;
     * callers check it through hasAccounts because it or its accounts list may be null.
     */
    protected AccountList2 accountList;
    /**
     * The account the page shows as selected and logs in with; set by selectAccount, the page's
     * onAccountSelected, authCallback and the error paths, and it may be null.
     */
    protected LoginAccount currentAccount;
    /**
     * Holds a default AccountConfig until onCreate replaces it with the one loaded from the config
     * store.
     */
    protected AccountConfig loginConfig = new AccountConfig();
    protected Alerter2 alertDialog;

    public AccountLoginActivityBase(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Rebuilds the account page each time it runs: it reloads and filters the list, lets
     * selectAccount pick the default account, then shows a new ScanCodeLoginPage. While
     * hasPermission() is true it returns without showing anything. It runs again on configuration
     * changes and after some login errors, so each call reflects the current store.
     */
    private void showLoginDialog() {
        if (hasPermission()) {
            return;
        }
        // The list must be loaded first because selectAccount(null) reads accountList and its
        // lastUserId.
        loadAccountList();
        selectAccount(null);

        ScanCodeLoginPage.ScanCodeLoginParams params = new ScanCodeLoginPage.ScanCodeLoginParams(
                currentAccount,
                accountList,
                getPageTitle(),
                isLoginExpired());
        ScanCodeLoginPage.ScanCodeLoginCallback callback = new ScanCodeLoginPage.ScanCodeLoginCallback() {

            @Override
            public void onClose() {
                finishLogin();
            }

            @Override
            public void onBack() {
                onClose();
            }

            @Override
            public void onAddAccount() {
                // Starts the full login flow with authCallback, so a new account added there comes
                // back through onLoginSuccess.
                MpayManager.getInstance().startLogin(activity, data.getCommonData(), getLoginParams(), null,
                        null,
                        authCallback,
                        Integer.valueOf(1));
            }

            @Override
            public void onAccountSelected(LoginAccount loginAccount) {
                currentAccount = loginAccount;

                // With no saved accounts left there is nothing to pick, so the full login flow is
                // started instead.
                if (!hasAccounts(accountList)) {
                    MpayManager.getInstance().startLogin(activity, data.getCommonData(), getLoginParams(), null,
                            null,
                            authCallback,
                            Integer.valueOf(1));
                } else {
                    // A non-empty account value is tried directly with GuestLoginTask; an empty
                    // one goes straight to loginWithAccount.
                    if (!TextUtils.isEmpty(currentAccount.account)) {

                        new GuestLoginTask(activity,
                                data.getGameId(),
                                data.getUserType(),
                                currentAccount,
                                true,
                                new BaseLoginTask.LoginCallback() {

                                    @Override
                                    public void onError(final ResultCallback2.ErrorCode err, final String message) {

                                        // The stored entry for this userId and user type is
                                        // invalidated before MpayManager sees the error.
                                        payConfigLoader.getAccountStore().invalidate(currentAccount.userId, data.getUserType());

                                        MpayManager.getInstance().handleLoginError(activity, data.withCallback(authCallback),
                                                err, currentAccount, null, null, new MpayManager.FailCallback() {

                                                    @Override
                                                    public void onFail() {
                                                        // Logout and account-in-deletion share the first
                                                        // branch; in it, isLoginExpired() true shows the
                                                        // expired dialog, and dismissing it ends the
                                                        // activity with a FailureResult.
                                                        final boolean loggedOutThisAccount = ResultCallback2.ErrorCode.ERR_LOGOUT == err;
                                                        final boolean accountInDeletion = ResultCallback2.ErrorCode.ERR_ACCOUNT_IN_DELETION == err;

                                                        if (loggedOutThisAccount || accountInDeletion) {
                                                            if (isLoginExpired()) {
                                                                alertDialog.showMessageDialogWithListener(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again),
                                                                        PluginHelper.getText(activity, R.string.netease_mpay__i_know),
                                                                        new DialogInterface.OnClickListener() {

                                                                            @Override
                                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                                new FailureResult(
                                                                                        "",
                                                                                        true).finishActivity(activity);
                                                                            }
                                                                        });
                                                                return;
                                                            }
                                                            // A logout clears the account value and retries
                                                            // through loginWithAccount without rebuilding the
                                                            // page. Deletion in progress shows the message,
                                                            // reloads the list and looks the account up again by
                                                            // userId, which gives null if it is no longer
                                                            // listed.
                                                            if (!accountInDeletion) {
                                                                currentAccount.account = null;
                                                                loginWithAccount(currentAccount);
                                                                return;
                                                            } else {
                                                                alertDialog.showMessage(message);
                                                                loadAccountList();
                                                                currentAccount = findAccountByUserId(currentAccount.userId);
                                                            }
                                                        } else {
                                                            // A deleted account clears the selection before the
                                                            // page is rebuilt; any other error only shows its
                                                            // message and leaves the current page as it is.
                                                            if (ResultCallback2.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED == err) {
                                                                alertDialog.showMessage(message);
                                                                currentAccount = null;
                                                            } else {
                                                                alertDialog.showMessage(message);
                                                                return;
                                                            }
                                                        }
                                                        // Reached only for account-in-deletion outside
                                                        // expired mode and for a deleted account. The
                                                        // rebuild calls selectAccount(null), which replaces
                                                        // currentAccount with the default whenever the
                                                        // reloaded list is non-empty.
                                                        showLoginDialog();
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onSuccess(String userType, LoginResp loginResp) {
                                        // A successful direct login goes to MpayManager with
                                        // authCallback attached to the intent data.
                                        MpayManager.getInstance().handleLoginResult(activity,
                                                data.withCallback(authCallback),
                                                userType,
                                                loginResp,
                                                null,
                                                null,
                                                null);
                                    }
                                }, null).execute();
                    } else {

                        loginWithAccount(currentAccount);
                    }
                }
            }

            @Override
            public void setupRootView(View view) {
                // Hands the page's root view to onViewClicked, which does nothing unless a
                // subclass overrides it.
                onViewClicked(view);
            }

            @Override
            public void loadAvatar(ImageView imageView, final int accountType) {
                // The avatar icon comes from the entrance registered for this account type in the
                // game's AccountTypeChecker.
                AccountTypeChecker.load(activity, data.getGameId()).getEntrance(accountType).showIcon(activity, data.getGameId(), imageView);
            }

            @Override
            public void showMessage(String message) {
                alertDialog.showMessage(message);
            }
        };
        new ScanCodeLoginPage(activity, params, callback, createAgreementPanel(loginConfig)).show();
    }

    /**
     * Loads only accounts within the config's accountScope, then applies the subclass's exclusion
     * list.
     */
    private void loadAccountList() {
        accountList = payConfigLoader.getAccountStore().loadAccounts(loginConfig.accountScope);
        removeExcludedAccounts();
    }

    // Drops empty entries and accounts whose login type is excluded.
    private void removeExcludedAccounts() {
        List<Integer> excludedAccountTypes = getExcludedTypes();
        // With no exclusions nothing is removed, null entries included.
        if (excludedAccountTypes == null || excludedAccountTypes.isEmpty()) {
            return;
        }
        if (null == accountList || null == accountList.accounts || 0 == accountList.accounts.size()) {
            return;
        }
        // Iterator.remove removes entries in place during the loop; e.g. excluded types [2] drop
        // every account whose loginType is 2, along with any null entry.
        Iterator<LoginAccount> iterator = accountList.accounts.iterator();
        while (iterator.hasNext()) {
            LoginAccount account = iterator.next();
            if (null == account || excludedAccountTypes.contains(account.loginType)) {
                iterator.remove();
            }
        }
    }

    /**
     * True only when the subclass allows back login and the loaded config is in scan-code mode;
     * with the default allowsBackLogin() it is always false.
     */
    private boolean isLoginExpired() {
        return allowsBackLogin() && loginConfig.scanCodeMode;
    }

    /**
     * Subclasses return login types to hide from the list; null or an empty list hides none.
     */
    protected List<Integer> getExcludedTypes() {
        return null;
    }

    protected abstract String getPageTitle();

    protected abstract OnePassActionData.ActionType2 getLoginParams();

    /**
     * True only for a non-null list whose accounts list is non-null and non-empty.
     */
    public static boolean hasAccounts(AccountList2 list) {
        return (list != null && list.accounts != null && list.accounts.size() > 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding the page also reloads the list, and the selection goes back to the last-used
        // or first account.
        this.showLoginDialog();
    }

    /**
     * Matches on userId. It returns null when the id is empty, the list is
     * null or nothing matches.
     */
    private LoginAccount findAccountByUserId(String lastLoginUserId) {
        LoginAccount current = null;
        if (!TextUtils.isEmpty(lastLoginUserId) && accountList != null) {
            for (LoginAccount account : accountList.accounts) {
                if (TextUtils.equals(lastLoginUserId, account.userId)) {
                    current = account;
                    break;
                }
            }
        }
        return current;
    }

    protected boolean allowsBackLogin() {
        return false;
    }

    protected abstract void finishLogin();

    protected void startLogin() {
        this.showLoginDialog();
    }

    protected void onViewClicked(View view) {
    }

    /**
     * A non-null account is taken as is. With null, the entry whose userId equals lastUserId is
     * chosen, else the first in the list: with accounts u1 and u2, lastUserId "u2" selects u2, and
     * an unknown or empty lastUserId selects u1. With an empty list currentAccount is left
     * unchanged.
     */
    protected void selectAccount(LoginAccount account) {
        if (account != null) {
            this.currentAccount = account;
        } else {
            if (!hasAccounts(accountList)) {
                return;
            }
            this.currentAccount = findAccountByUserId(accountList.lastUserId);
            if (this.currentAccount == null && accountList.accounts.size() > 0) {
                this.currentAccount = accountList.accounts.get(0);
            }
        }
    }

    protected abstract void onUserLoggedIn(User user);

    /**
     * Checks run in order and the first that applies ends the method: expired scan-code mode
     * finishes the activity with a failure, a login type 2 account for which isExtLogin() is true
     * only shows a toast, an account that needs mobile re-login restarts the full login with a
     * prompt, and any other account goes to loginWithOptions.
     */
    protected void loginWithAccount(LoginAccount account) {

        if (isLoginExpired()) {
            new FailureResult(PluginHelper.getText(activity, R.string.netease_mpay__scancode_err_login_no_user)).finishActivity(
                    activity);
            return;
        }

        if (account.loginType == 2 && account.isExtLogin()) {
            toast(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));

            return;
        }

        // Mobile re-login applies only when this login type's entrance has reloginByMobile set and
        // either the config requires it or AccountInfoMapper reports an SMS login for the account.
        if (AccountTypeChecker.load(activity, data.getGameId()).getEntrance(account.loginType).reloginByMobile && (this.loginConfig.mobileReloginRequired || AccountInfoMapper.isLoginBySms(account))) {
            MpayManager.getInstance().startLogin(
                    activity,
                    data.getCommonData(),
                    getLoginParams(), PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile),
                    null,
                    authCallback,
                    Integer.valueOf(1));
            return;
        }

        // Options are filled from the saved account, and the activity result is forwarded to this
        // helper's onActivityResult.
        final MpayManager.LoginOptions options = new MpayManager.LoginOptions(account.loginType, true, false).fillFromAccount(account);
        MpayManager.getInstance().loginWithOptions(activity,
                new AuthIntentData(data.getCommonData(), authCallback, options.accountName,
                        false), options, Integer.valueOf(6),
                new MpayManager.ActivityResultCallback() {

                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data,
                                         ActivityResult result) {
                        onActivityResult(requestCode, resultCode, data, result);
                    }
                });
    }

    @Override
    protected void handleResult(ActivityResult result) {
        // Null results are ignored. A cancel ends the page through finishLogin, while a failure
        // only shows its reason and keeps the page open.
        if (result == null) {
            return;
        }
        if (result instanceof LoginCancelResult) {
            finishLogin();
        } else if (result instanceof FailureResult) {
            toast(((FailureResult) result).reason);
        }
    }

    @Override
    public void onCreate(Bundle status) {
        // super.onCreate runs first, and loginConfig and alertDialog are set before startLogin
        // because showLoginDialog and its callbacks read both.
        super.onCreate(status);
        resources = activity.getResources();
        payConfigLoader = new PayConfigLoader(activity, data.getGameId());
        loginConfig = payConfigLoader.getConfigStore().load();
        alertDialog = new Alerter2(activity);
        startLogin();
    }

    /**
     * Receives results of the logins this page starts; only onLoginSuccess does anything, and
     * every other event is ignored.
     */
    private final AuthenticationCallback authCallback = new AuthenticationCallback() {

        @Override
        public void onLoginSuccess(User user) {
            // Reloads the list without accountScope or the exclusion filter, then selects the
            // entry whose loginType equals user.type and whose account equals user.token. If
            // several match the last one wins, and if none match currentAccount stays null.
            accountList = payConfigLoader.getAccountStore().loadAccounts();
            currentAccount = null;
            for (LoginAccount accountInfo : accountList.accounts) {
                if (accountInfo.loginType == user.type && accountInfo.account != null && accountInfo.account.equals(user.token)) {
                    currentAccount = accountInfo;
                }
            }
            onUserLoggedIn(user);
        }

        @Override
        public void onRealNameVerified() {

        }

        @Override
        public void onLoginFailed(int fromCode, String reason, LoginData loginData) {

        }

        @Override
        public void onLogout(String reason, boolean confirm) {

        }

        @Override
        public void onDialogFinish() {

        }

        @Override
        public void onCheckResult(boolean valid, boolean needRelogin) {

        }

        @Override
        public void onAASLeftTime(boolean passed, long leftTime) {

        }

        @Override
        public void onReachAASTimeout() {

        }

        @Override
        public void onGuestBindSuccess(User user) {
        }
    };
}
