/*
 * Hosts the login dialog. onCreate opens the per-game stores through PayConfigLoader, takes a copy
 * of the stored server entrance config and builds the agreement entrances. If a first entrance
 * group exists, it creates the LoginLayout through refreshLoginView. The layout reports user
 * actions to a LoginViewListener bound to this activity. That listener starts login tasks whose
 * callbacks come back to handleIntentResult, handleExpiredLogin or handleErrorCode. Results from
 * launched pages arrive in handleResult, which sends a LoginResult2 through a channel and platform
 * check before dispatching it through the intent data. accountStore, loginSettings and
 * serverResponse stay null when onCreate returns early, yet the listener and the response
 * callbacks read them directly.
 */
package com.netease.mpay.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.GlobalConfig;
import com.netease.mpay.MpayManager;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.account.model.AccountConfig;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.account.model.AccountList2;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.logintype.LoginType;
import com.netease.mpay.context.SdkContext;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.GuestLoginTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.EmptyResult;
import com.netease.mpay.intent.FailureResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.view.login2.LoginLayout;
import com.netease.mpay.view.login2.LoginParams;
import com.netease.mpay.view.login2.LoginView;
import com.netease.mpay.widget.AccountStatusChecker;
import com.netease.mpay.widget.Alerter2;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;
import com.netease.mpay.widget.ViewUtils;
import com.netease.mpay.MpayManager.ActivityResultCallback;
import com.netease.mpay.MpayManager.LoginOptions;

/**
 * Login screen host: reads stored accounts and server entrance config, shows the login dialog and
 * sends the outcome back through the intent data. Every data access casts it to
 * OnePassActionData, so parseIntent must keep returning that type.
 */
public class AccountLoginActivity extends BaseLoginActivity {

    /**
     * Per-game store opened in onCreate with the intent's game id. It gives the account store
     * (saved accounts, current account) and the config store (account config, permission state).
     */
    PayConfigLoader accountStore;
    /**
     * Null until refreshLoginView first creates it. onConfigurationChanged and handleResult use
     * null to tell that no dialog has been built yet.
     */
    LoginLayout loginView;

    /**
     * Loaded in onCreate, then replaced by its copy() with GlobalConfig.secondaryChannels set as
     * login types and typeOrder built from the configured login types. It is read by
     * refreshLoginView, by handleExpiredLogin and by LoginViewListener for icons.
     */
    AccountTypeChecker serverResponse;

    /**
     * Reread from the account store for the intent's user type on every refreshLoginView call.
     */
    private LoginAccount currentAccount;
    /**
     * Reloaded on every refreshLoginView from loginSettings.accountListKey. LoginViewListener
     * removes entries from its accounts list directly when the user deletes an account.
     */
    AccountList2 accountList;
    /**
     * Account config read once in onCreate and used for the list key, autoLogout, the agreement
     * panel and the type order. refreshLoginView reads a fresh account config separately for the
     * title and page option.
     */
    AccountConfig loginSettings;

    /**
     * Orientation recorded at the last view build, so onConfigurationChanged can skip rebuilding
     * when only other configuration values changed.
     */
    private boolean isLandscape = false;
    /**
     * Whether the one-pass agreement counts as accepted. It is set from extraOnePass when a
     * matching config entry exists, or by OneKeyLoginCallback, and is passed to OnePassLoginTask
     * by LoginViewListener.showTip.
     */
    boolean ruleAgreed = false;
    /**
     * Rebuilt on every refresh and handed to either the existing layout or a new one.
     */
    private LoginParams loginViewData = null;

    /**
     * Agreement entrances built in onCreate. When the first group has no entrances, the activity
     * finishes before any dialog is built.
     */
    private EntranceConfig.EntranceBuilder ruleInfo;

    /**
     * A FailureResult only raises its reason as a toast here. Every other result goes into
     * onActivityResult with the same request and result codes.
     */
    private final ActivityResultCallback resultCallback = new ActivityResultCallback() { // 透传回调
        @Override
        public void onResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
            if (result instanceof FailureResult) {
                toast(((FailureResult) result).reason);
            } else {
                onActivityResult(requestCode, resultCode, data, result);
            }
        }
    };

    /**
     * A single listener instance for the life of the activity, handed to every new LoginLayout.
     */
    private final LoginView viewCallback = new LoginViewListener(this);

    public AccountLoginActivity(FragmentActivity context) {
        super(context);
    }

    /**
     * 自动重新登录
     */
    private void startAccountRelogin(final LoginAccount account) {
        // Runs GuestLoginTask with the stored account. Both callbacks pass the outcome to
        // MpayManager with code 4, so its error or result handling decides first what happens
        // next.
        BaseLoginTask.LoginCallback loginCallback = new BaseLoginTask.LoginCallback() {
            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String errorDesc) {
                // handleLoginError handles the error first. This activity only chooses between
                // re-entry, a toast and a refresh when it falls back to onFail.
                MpayManager.getInstance().handleLoginError(activity, ((OnePassActionData) data).buildCommonData(), errorCode,
                        account, null, 4, new MpayManager.FailCallback() {
                            @Override
                            public void onFail() {
                                // The stored record's account field overwrites the passed one
                                // before the checks. The branch runs only while the account is
                                // still stored and the error is neither of the two deletion codes.
                                LoginAccount newAccount = accountStore.getAccountStore().getAccount(account.userId);
                                if (newAccount != null && errorCode != ResultCallback2.ErrorCode.ERR_ACCOUNT_IN_DELETION && errorCode != ResultCallback2.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                                    account.account = newAccount.account;
                                    // account.account is empty when handleExpiredLogin is called
                                    // here. Its silent-relogin branch therefore cannot run, so
                                    // this path cannot loop back into startAccountRelogin.
                                    if (serverResponse != null && serverResponse.isLoginTypeEnabled(activity, account.loginType)
                                            && TextUtils.isEmpty(account.account)) {//支持该登录方式，且账号为空
                                        handleExpiredLogin(account, errorDesc);
                                    } else {
                                        toast(errorDesc);
                                    }
                                    return;
                                }
                                // Reached when the account is no longer stored or is being or has
                                // been deleted. loginType 2 with the deleted error gets a dialog,
                                // anything else gets a toast, and the layout is then refreshed in
                                // place so the reloaded account list is shown.
                                if (account.loginType == 2 && errorCode == ResultCallback2.ErrorCode.ERR_ACCOUNT_HAS_BEEN_DELETED) {
                                    new Alerter2(activity).showMessageDialog(PluginHelper.getText(activity, R.string.netease_mpay__login_guest_account_has_been_deleted_tips), PluginHelper.getText(activity, R.string.netease_mpay__ok));
                                } else {
                                    toast(errorDesc);
                                }
                                updateLoginView();
                            }
                        });
            }

            @Override
            public void onSuccess(String responseRaw, LoginResp resp) {
                // On success the raw response goes to handleLoginResult and its result returns
                // through onActivityResult. Unlike resultCallback, this path does not intercept a
                // FailureResult.
                MpayManager.getInstance().handleLoginResult(activity, ((OnePassActionData) data).buildCommonData(), responseRaw, resp, null
                        , 4, new ActivityResultCallback() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data, ActivityResult result) {
                                onActivityResult(requestCode, resultCode, data, result);
                            }
                        });
            }
        };

        // A bind request raised by the task opens the bind flow with request code 12.
        GuestLoginTask.BindListener bindListener = new GuestLoginTask.BindListener() {
            @Override
            public void onBind() {
                MpayManager.getInstance().startBind(activity, ((OnePassActionData) data).getCommonData(), true, null
                        , new ActivityLauncher.RouteCallback(true), 12);
            }
        };
        new GuestLoginTask(activity, ((OnePassActionData) data).getGameId()
                , ((OnePassActionData) data).getUserType(), account, true, loginCallback, bindListener).execute();
    }

    /**
     * Picks how to log an account in again, tried in order. A non-empty account name relogs
     * silently. An SMS account of a primary type returns to the phone page. A login type the
     * server still enables opens that login flow prefilled from the account. Anything else gets
     * only a toast, and a null account always ends in that toast.
     */
    void handleExpiredLogin(final LoginAccount account, String errorDesc) {
        if (account != null && !TextUtils.isEmpty(account.account)) {//有账号信息，自动重新登录
            startAccountRelogin(account);
        } else if (account != null && AccountInfoMapper.isLoginBySms(account)
                && LoginType.isPrimaryType(account.loginType)) {//短信登录，直接进入手机号页面
            toast(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_by_mobile));
            loginView.reselectPage();
        } else if (account != null && serverResponse != null && serverResponse.isLoginTypeEnabled(activity, account.loginType)) {//支持该登录方式，重新登录
            // This branch is reached only with an empty account.account, so the third flag is
            // always false here. errorDesc is passed to setAccountId as given, which is null from
            // direct relogin and from LoginViewListener.onLoginSuccess.
            LoginOptions options = new LoginOptions(account.loginType, false, !TextUtils.isEmpty(account.account))
                    .fillFromAccount(account).setAccountId(errorDesc);
            // The login flow reports back with request code 6 through resultCallback.
            MpayManager.getInstance().loginWithOptions(activity, ((OnePassActionData) data).buildCommonData()
                    , options, 6, resultCallback);
        } else {
            toast(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
    }

    /**
     * When the status checker is unavailable or the channel is valid, the result is dispatched
     * unchanged.
     */
    private void handleLoginSuccess(LoginResult2 loginResult2) {
        if (AccountStatusChecker.isAvailable() && !LoginAccount.isValidChannel(loginResult2.loginChannel)) {//校验渠道
            // Forced-platform mode stamps the forced platform on both the result and the stored
            // account of this user type, then still dispatches the result.
            if (GlobalConfig.ForcedPlatform.isForceMuMuEnabled()) {
                LoginAccount account = accountStore.getAccountStore().findAccount(((OnePassActionData) data).getUserType());
                if (account != null) {//更新平台信息
                    loginResult2.platform = GlobalConfig.ForcedPlatform.getForcedPlatform();
                    account.platform = GlobalConfig.ForcedPlatform.getForcedPlatform();
                    accountStore.getAccountStore().saveAccount(account, ((OnePassActionData) data).getUserType(), true);
                }
            } else {
                // The just-saved account is removed before the platform page opens, and the method
                // returns, so no result is dispatched from this call. Guest-bind flows skip this
                // check.
                if (serverResponse.platformSelectEnabled && !((OnePassActionData) data).guestBind && -1 == loginResult2.platform) {//未选择平台时进入平台选择
                    accountStore.getAccountStore().removeAccount(loginResult2.uid, ((OnePassActionData) data).getUserType());
                    openPlatformSelect();
                    return;
                }
            }
        }
        handleIntentResult(loginResult2);
    }

    /**
     * True when there is no first group or it has no entrances. Only groups.get(0) is inspected,
     * so entrances in later groups do not count.
     */
    private static boolean isRuleListEmpty(EntranceConfig.EntranceBuilder entrances) {
        return entrances.groups == null || entrances.groups.isEmpty() || entrances.groups.get(0) == null
                || entrances.groups.get(0).entrances == null || entrances.groups.get(0).entrances.isEmpty();
    }

    /**
     * The results of this screen are dispatched here, from handleResult, from direct listener
     * events and from task callbacks. The scene set in onCreate is cleared after every dispatch.
     */
    void handleIntentResult(ActivityResult result) {
        ((OnePassActionData) this.data).dispatchResult(activity, result);

        SdkContext.getInstance().clearScene();

        // Only cancellations are tracked as a cancel finish and traced with 1; a LoginResult2
        // passes through without tracking here.
        if (result instanceof EmptyResult || result instanceof LoginCancelResult) {
            MCountTracker.trackLoginFinish((Context) activity, ((OnePassActionData) data).getGameId(), (Integer) null, "cancel");
            LoginTraceLog.traceLoginDone(1);
        }
    }

    /**
     * 创建或刷新登录弹窗
     */
    private void refreshLoginView(boolean isRefresh) {
        //加载中时不创建登录弹窗
        if (isLoading()) {
            return;
        }
        // The account list and current account are reread on each call, so a refresh shows
        // accounts added or removed since the last build.
        accountList = accountStore.getAccountStore().getAccountList(loginSettings.accountListKey);
        currentAccount = accountStore.getAccountStore().getCurrentAccount(((OnePassActionData) data).getUserType());
        // Stored so onConfigurationChanged can compare against the orientation this layout was
        // built for.
        isLandscape = ViewUtils.isLandscape((Context) activity);

        // A fresh account config supplies the title and page option. loginSettings keeps its own
        // separate copy read in onCreate.
        AccountConfig accountConfig = accountStore.getConfigStore().getAccountConfig();
        //登录弹窗所需配置数据
        String title = accountConfig.sdkId;
        int type = accountConfig.loginPageOption;
        loginViewData = new LoginParams(ruleInfo,
                serverResponse.getEntrance(7).getPayItems(),
                serverResponse.getEntrance(14).getPayItems(),
                serverResponse.entrances, serverResponse.findEntrance(1).getText(activity), false, title, type,
                serverResponse.displayMode, serverResponse.displayOption);
        // A one-pass token and mobile from the caller only take effect when the common config has
        // an entry for that mobile. The entry's app id and key then go to the view, and the
        // caller's agreed flag becomes ruleAgreed.
        if (((OnePassActionData) data).extraOnePass != null
                && !TextUtils.isEmpty(((OnePassActionData) data).extraOnePass.token)
                && !TextUtils.isEmpty(((OnePassActionData) data).extraOnePass.mobile)) {
            DepositInfo.Entry cpEntry = (new CommonConfigStore(activity).getCommonConfig())
                    .findEntry(((OnePassActionData) data).extraOnePass.mobile);
            if (null != cpEntry) {
                ruleAgreed = ((OnePassActionData) data).extraOnePass.agreed;
                loginViewData.setSdkParams(((OnePassActionData) data).extraOnePass.token, cpEntry.appId, cpEntry.appKey);
            }
        }

        //创建登录弹窗
        if (isRefresh && loginView != null) {
            // Refreshing keeps the existing layout and only swaps its data.
            loginView.setData(loginViewData);
            loginView.refreshUserLogin();
        } else {
            // A rebuild, or a refresh before any layout exists, creates and shows a new layout
            // with the agreement panel built from loginSettings.
            loginView = new LoginLayout(activity, loginViewData, viewCallback, createAgreementPanel(loginSettings));
            loginView.show();
        }

        // Direct relogin hides the content and relogs the default account, or else the first
        // listed one. An empty account list leaves the account null.
        if (OnePassActionData.ActionType2.DIRECT_RE_LOGIN == ((OnePassActionData) data).action) {
            setContentVisibility(View.INVISIBLE);
            LoginAccount account = null;
            if (!TextUtils.isEmpty(accountList.defaultAccountId)) {
                account = accountStore.getAccountStore().getAccount(accountList.defaultAccountId);
            }
            if (null == account && !accountList.accounts.isEmpty()) {
                account = accountList.accounts.get(0);
            }
            // errorDesc is null here. With a null account only the expired-login toast appears,
            // and the content stays hidden until handleResult shows it again.
            handleExpiredLogin(account, null);
        }
    }

    // 10001 打开二级渠道页，其余按所选登录方式登录
    void handleErrorCode(int errorCode) {
        if (10001 == errorCode) {
            loginView.showSecondChannelPage();
        } else {
            // Any value other than 10001 is used directly as the login type, with the second flag
            // true and the third false. LoginViewListener.setPageIndex is the caller.
            LoginOptions options = new LoginOptions(errorCode, true, false);
            MpayManager.getInstance().loginWithOptions(activity, ((OnePassActionData) data).buildCommonData(),
                    options, 6, resultCallback);
        }
    }

    /**
     * 重建登录弹窗
     */
    private void rebuildLoginView() {
        // Always builds a new LoginLayout. It is used on first show, after an orientation flip,
        // after a failure with reLogin, and when a result arrives with no dialog.
        refreshLoginView(false);
    }

    private void updateLoginView() {
        // Keeps the current layout when one exists and only resets its data. It is used after a
        // failed relogin ends in onFail.
        refreshLoginView(true);
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return createLoginData(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {//监听横竖屏改变
        super.onConfigurationChanged(newConfig);
        // No dialog yet means there is nothing to rebuild.
        if (null == loginView) {
            return;
        }
        // The orientation is read from the activity resources rather than from newConfig. A change
        // from portrait to landscape rebuilds; a size-only change with the same orientation does
        // not.
        boolean isLandscapeNew = Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation;
        if (isLandscape != isLandscapeNew) {//根据不同的横竖屏显示不同界面
            rebuildLoginView();
        }
    }

    @Override
    protected void handleResult(ActivityResult result) {
        // A login result is not dispatched directly but goes through the channel and platform
        // check first.
        if (result instanceof LoginResult2) {//登录成功
            handleLoginSuccess((LoginResult2) result);
        } else if (result instanceof LoginCancelResult) {
            handleIntentResult(result);
        } else if (result instanceof FailureResult) {
            FailureResult failureResult = (FailureResult) result;
            // A failure flagged reLogin rebuilds the dialog before the content is shown again and
            // the reason is toasted.
            if (failureResult.reLogin) {
                rebuildLoginView();
            }
            // Shows the content again, undoing the INVISIBLE set by direct relogin.
            setContentVisibility(View.VISIBLE);
            toast(failureResult.reason);
        } else {
            // Any other result only recreates the dialog when none exists, then reveals the
            // content.
            if (null == loginView) {//弹窗是否存在
                rebuildLoginView();
            }
            setContentVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a callback or game id the activity finishes with an EmptyResult before any field
        // is set.
        if (null == ((OnePassActionData) data).callback || null == ((OnePassActionData) data).getGameId()) {
            (new EmptyResult()).finishActivity(activity);
            return;
        }
        accountStore = new PayConfigLoader(activity, ((OnePassActionData) data).getGameId());
        loginSettings = accountStore.getConfigStore().getAccountConfig();

        // Switching accounts first forgets the account currently saved for this user type and
        // reports the logout, passing loginSettings.autoLogout as the second argument. With
        // autoLogout the activity ends there without showing the login dialog.
        if (OnePassActionData.ActionType2.SWITCH_ACCOUNT == ((OnePassActionData) data).action) {
            LoginAccount account = accountStore.getAccountStore().findAccount(((OnePassActionData) data).getUserType());//删除正登录的账号
            if (null != account && !TextUtils.isEmpty(account.userId)) {
                accountStore.getAccountStore().removeAccount(account.userId, ((OnePassActionData) data).getUserType());//从账号库中删除
                if (null != ((OnePassActionData) data).callback) {
                    if (loginSettings.autoLogout) {//自动登出
                        ((OnePassActionData) data).callback.onLogout(account.userId, true);
                        (new EmptyResult()).finishActivity(this.activity);
                        return;
                    } else {
                        ((OnePassActionData) data).callback.onLogout(account.userId, false);
                    }
                }
            }
        }

        //获取服务器返回的配置信息
        serverResponse = AccountTypeChecker.load(activity, ((OnePassActionData) data).getGameId());
        (serverResponse = serverResponse.copy()).setLoginTypes(GlobalConfig.secondaryChannels);
        // typeOrder is derived from the locally configured login types and set on the copy after
        // its secondary channels.
        serverResponse.typeOrder = LoginTypeHelper.Filter.create(loginSettings.loginTypes);

        //需要展示的协议数量及种类
        ruleInfo = serverResponse.buildEntrances(activity);

        //当无登录协议类型时停止初始化
        if (isRuleListEmpty(ruleInfo)) {//关闭登录页面
            (new EmptyResult()).finishActivity(this.activity);
            return;
        }

        // The dialog is built before the reason toast and before the scene is set.
        rebuildLoginView();

        //展示提示信息
        if (!TextUtils.isEmpty(((OnePassActionData) data).reason)) {
            toast(((OnePassActionData) data).reason);
        }

        // This scene stays set until handleIntentResult clears it.
        SdkContext.getInstance().setRoleBindLoginScene();
    }

    /**
     * Builds a new OnePassActionData from the launching intent on each call.
     */
    protected OnePassActionData createLoginData(Intent intent) {
        return new OnePassActionData(intent);
    }

    @Override
    public void onBackPressed() {
        // Reports the close with the callback id only when both the intent's callback and
        // MpayManager's authCallbacks exist, then defers to the base class.
        if (null != ((OnePassActionData) data).callback) {
            if (MpayManager.getInstance().authCallbacks != null) {
                MpayManager.getInstance().authCallbacks.onLoginClosed(((OnePassActionData) data).callbackId);
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean isBackEnabled() {
        // A pending privacy prompt takes the back press inside the layout. Otherwise back
        // dispatches an EmptyResult, which is tracked as a cancel. The method returns true in both
        // cases.
        if (null != loginView && loginView.hasPendingPrivacy()) {
            loginView.onBack();
        } else {
            handleIntentResult(new EmptyResult());
        }
        return true;
    }
}
