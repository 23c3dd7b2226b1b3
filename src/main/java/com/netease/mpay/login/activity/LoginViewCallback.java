/*
 * Turns the login dialog's events into actions on LoginActivityDelegate. It checks typed input,
 * starts the matching login task with the game id and user type from the delegate's
 * OnePassActionData, and wraps each task result in a callback object that reports back through
 * this instance. It also records the agreement choice, opens rule pages and removes cached
 * accounts, working on the delegate's fields directly. Several methods do something other than
 * their interface names suggest, so their bodies are the guide.
 */
package com.netease.mpay.login.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.PhoneUtils;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.context.SdkContext;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.intent.QrLoginIntentData;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.account.model.PermissionStore;
import com.netease.mpay.login2.AccountRemoveTask;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.task.Mobile2LoginTask;
import com.netease.mpay.task.MobileLoginTask;
import com.netease.mpay.login2.OnePassLoginTask;
import com.netease.mpay.login2.PrefetchMobileTask;
import com.netease.mpay.login2.ServerLoginTask;
import com.netease.mpay.login2.TokenLoginTask2;
import com.netease.mpay.view.login2.LoginView;
import com.netease.mpay.view.login3.UrsLoginPage;
import com.netease.mpay.view.widget.MobileInputController;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;

class LoginViewCallback implements LoginView {

    final LoginActivityDelegate delegate;

    LoginViewCallback(LoginActivityDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The page index is used as a login type and starts that login, apart from the one code the
     * delegate handles inside the dialog.
     */
    @Override
    public void setPageIndex(int pageIndex) {
        delegate.handleErrorCode(pageIndex);
    }

    /**
     * Only code 30 starts the server account check, passing the current agreement flag; after
     * agreement, ServiceRuleAgreeCallback calls back here with the same code and account. Any
     * other code does nothing.
     */
    @Override
    public void showError(int code, String account) {
        if (code == 30) {
            new ServerLoginTask(delegate.activity, ((OnePassActionData) delegate.data).getGameId(), ((OnePassActionData) delegate.data).getUserType(),
                    ((OnePassActionData) delegate.data).getExtraParams(), account, delegate.serviceRuleAgreed,
                    new LayoutAccountCheckCallback(LoginViewCallback.this, code, account)).execute();
        }
    }

    @Override
    public void bindChannelView(View view, TextView titleView, EntranceConfig entryConfig) {
        entryConfig.showEntrance(delegate.activity, ((OnePassActionData) delegate.data).getGameId(), view, titleView);
    }

    @Override
    public void bindItem(View view, EntranceConfig entryConfig) {
        // Uses the configured entrance for the type, not the entrance object passed in.
        delegate.loginConfig.getEntrance(entryConfig.type).showIcon(delegate.activity, ((OnePassActionData) delegate.data).getGameId(), view);
    }

    @Override
    public void setIcon(ImageView loginView, int loginType) {
        delegate.loginConfig.getEntrance(loginType).showIcon(delegate.activity, ((OnePassActionData) delegate.data).getGameId(), loginView);
    }

    /**
     * Removes the account from the in-memory list and starts AccountRemoveTask for it. When no
     * accounts remain, it tries to auto-launch a single entrance: if a login started the dialog
     * goes back, otherwise it resets to its default page.
     */
    @Override
    public void onLoginResult(LoginAccount account) {
        if (account == null) {
            return;
        }

        if (delegate.accountListHolder != null) {
            delegate.accountListHolder.accounts.remove(account);
            new AccountRemoveTask(delegate.activity, ((OnePassActionData) delegate.data).getGameId(), ((OnePassActionData) delegate.data).getUserType(), account, false).execute();
        }

        // A null holder also counts as empty.
        if ((delegate.accountListHolder == null || delegate.accountListHolder.accounts.size() < 1)) {
            if (isLoading()) {
                delegate.loginDialog.onBack();
                return;
            }
            delegate.loginDialog.resetToDefault();
        }
    }

    @Override
    public void startActivity(ActivityResult result) {
        delegate.finishWithResult(result);
    }

    @Override
    public void showWidget(QrLoginHelper.QrLoginHandler qrCodeInfo) {
        ActivityLauncher.launch(delegate.activity, ActivityLauncher.ActivityName.QrCodeLoginActivity,
                new QrLoginIntentData(((OnePassActionData) delegate.data).buildCommonData(), qrCodeInfo), null,
                Integer.valueOf(6));
    }

    /**
     * Records the login type. Type 30 switches the dialog to its own page and stops; other types
     * re-log the cached copy through handleExpiredAccount, which only toasts if the account is no
     * longer cached.
     */
    @Override
    public void onLoginSuccess(LoginAccount account) {
        SdkContext.getInstance().setLoginData(account.loginType, true);
        if (account.loginType == 30) {
            delegate.loginDialog.showDouyinCloud();
            return;
        }

        delegate.handleExpiredAccount(delegate.accountCache.accounts().getAccount(account.userId), null);
    }

    @Override
    public void showToastMessage(String message) {
        delegate.toast(message);
    }

    /**
     * Records type 7 and starts MobileLoginTask only for a number that passes validation; an
     * invalid number just shows a prompt.
     */
    @Override
    public void showToast(String mobile) {
        SdkContext.getInstance().setLoginData(7, false);
        if (MobileInputController.isInvalidMobile(mobile)) {
            delegate.toast(PluginHelper.getText(delegate.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            LoginTraceLog.traceLoginStart();
            new MobileLoginTask(delegate.activity, ((OnePassActionData) delegate.data).getGameId(), ((OnePassActionData) delegate.data).getUserType(), mobile, false, new LayoutMobileLoginCallback(LoginViewCallback.this, mobile)
            ).execute();
        }
    }

    @Override
    public void showDialog(String title, String message, DialogInterface.OnClickListener positiveListener, String negativeButtonText, DialogInterface.OnClickListener negativeListener, boolean isWarning) {
        delegate.getDialog().showAlertDialog(title, message, positiveListener, negativeButtonText, negativeListener, isWarning);
    }

    /**
     * Checks run in order: empty account, an account failing the email check, then empty password.
     * The first failure shows a toast and stops, and only input that passes every check starts the
     * token login.
     */
    @Override
    public void showConfirm(String account, String password, UrsLoginPage.LoginCallback callback) {
        if (TextUtils.isEmpty(account)) {
            delegate.toast(PluginHelper.getText(delegate.activity, R.string.netease_mpay__login_err_no_input_account));
            return;
        }
        if (!PhoneUtils.isEmail(account)) {
            delegate.toast(PhoneUtils.getResponseText(delegate.activity, ((OnePassActionData) delegate.data).getGameId(), R.string.netease_mpay__login_err_format_template, 1));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            delegate.toast(PluginHelper.getText(delegate.activity, R.string.netease_mpay__login_input_login_password));
            return;
        }

        LoginTraceLog.traceLoginStart();
        new TokenLoginTask2(delegate.activity, ((OnePassActionData) delegate.data).getGameId(), ((OnePassActionData) delegate.data).getUserType(), ((OnePassActionData) delegate.data).getExtraParams(), account, password,
                new AccountPasswordLoginCallback(LoginViewCallback.this, callback))
                .execute();
    }

    /**
     * Stores the agreement choice in the delegate flag and in the permission store's agreeState (1
     * when agreed, 2 otherwise), then sends a tracking event.
     */
    @Override
    public void setLoading(boolean visible) {
        delegate.serviceRuleAgreed = visible;
        PermissionStore store = delegate.accountCache.settings().getPermissionStore();
        store.agreeState = visible ? 1 : 2;
        delegate.accountCache.settings().savePermissionStore(store);

        MCountTracker.getInstance().trackActivityPage(delegate.activity, visible ? "agree" : "disagree");
    }

    /**
     * Returns whether a single entrance was auto-launched.
     */
    @Override
    public boolean isLoading() {
        return delegate.tryShowAccountList(true);
    }

    /**
     * Opens the registration screen with request code 8.
     */
    @Override
    public void hideLoading() {
        ActivityLauncher.launch(delegate.activity, ActivityLauncher.ActivityName.RegistrationActivity,
                ((OnePassActionData) delegate.data).buildCommonData(), null, Integer.valueOf(8));
    }

    @Override
    public void bindTitle(View view, TextView titleView, EntranceConfig entryConfig) {
        entryConfig.showSmallEntrance(delegate.activity, ((OnePassActionData) delegate.data).getGameId(), view, titleView);
    }

    @Override
    public void finishPage() {
        delegate.openAppealPage(1);
    }

    /**
     * Works like showToast, but records type 14 and uses Mobile2LoginTask.
     */
    @Override
    public void setAccount(String account) {
        SdkContext.getInstance().setLoginData(14, false);
        if (MobileInputController.isInvalidMobile(account)) {
            delegate.toast(PluginHelper.getText(delegate.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            LoginTraceLog.traceLoginStart();
            new Mobile2LoginTask(delegate.activity, ((OnePassActionData) delegate.data).getGameId(), ((OnePassActionData) delegate.data).getUserType(), account, false, new LayoutMobile2LoginCallback(LoginViewCallback.this, account)
            ).execute();
        }
    }

    /**
     * True when a prefetched mobile result exists for this game.
     */
    @Override
    public boolean isPrivacyAgreed() {
        return PrefetchMobileTask.hasPrefetchResult(delegate.activity, ((OnePassActionData) delegate.data).getGameId());
    }

    @Override
    public void showTip(String t) {
        LoginTraceLog.traceLoginStart();
        // The argument is passed on together with the delegate's oneKeyLoginFlag, and the result
        // reaches LayoutRelatedLoginCallback2.
        new OnePassLoginTask(delegate.activity, ((OnePassActionData) delegate.data).getGameId(), ((OnePassActionData) delegate.data).getUserType(), ((OnePassActionData) delegate.data).getExtraParams(), delegate.oneKeyLoginFlag, t, 5,
                new LayoutRelatedLoginCallback2(LoginViewCallback.this)).execute();
    }

    @Override
    public void showMessage(String url) {
        delegate.openUrl(url);
        MCountTracker.getInstance().trackActivityPage(delegate.activity, "other_rule");
    }

    @Override
    public void onClose() {
        delegate.finishWithResult(new LoginCancelResult());
    }

    @Override
    public void onClickLogin() {
        // Records type 7, then prefetches the mobile number; the result reaches
        // LayoutOnePassLoginCallback.
        SdkContext.getInstance().setLoginData(7, false);
        new PrefetchMobileTask(delegate.activity, ((OnePassActionData) delegate.data).getGameId(), 5, new LayoutOnePassLoginCallback(LoginViewCallback.this)).start(false, false);
    }

    @Override
    public void onClickRegister() {
        // Opens the global privacy rule page and tracks the visit.
        delegate.openLinkPage(EcardPayRequest.EcardPayType.GLOBAL_PRIVACY_RULE);
        MCountTracker.getInstance().trackActivityPage(delegate.activity, "privacy_rule");
    }

    @Override
    public void onClickClose() {
        // Opens the mobile service rule page and tracks the visit.
        delegate.openLinkPage(EcardPayRequest.EcardPayType.MOBILE_SERVICE_RULE);
        MCountTracker.getInstance().trackActivityPage(delegate.activity, "service_rule");
    }

    @Override
    public void onBack() {
        delegate.loginDialog.onBack();
    }
}
