/*
 * Receives the login dialog's events and turns them into work for the owning AccountLoginActivity.
 * That work covers starting mobile, account-and-password, one-pass and QR logins, opening rule and
 * registration pages, storing the privacy choice and deleting saved accounts. It reads the owner's
 * package-private fields (data, serverResponse, accountStore, accountList, loginView, ruleAgreed)
 * directly, so it depends on onCreate having set them. Each started task gets its own small
 * callback class that holds this listener as parent and reaches the activity through parent.owner.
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
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.account.model.PermissionStore;
import com.netease.mpay.context.SdkContext;
import com.netease.mpay.server.response.EntranceConfig;
import com.netease.mpay.view.login2.LoginView;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.OnePassActionData;
import com.netease.mpay.intent.QrLoginIntentData;
import com.netease.mpay.login2.AccountRemoveTask;
import com.netease.mpay.login2.EcardPayRequest;
import com.netease.mpay.login2.Mobile2LoginRequest;
import com.netease.mpay.login2.MobileLoginRequest;
import com.netease.mpay.login2.OnePassLoginTask;
import com.netease.mpay.login2.PrefetchMobileTask;
import com.netease.mpay.login2.TokenLoginTask2;
import com.netease.mpay.view.login3.UrsLoginPage;
import com.netease.mpay.view.widget.MobileInputController;
import com.netease.mpay.widget.LoginTraceLog;
import com.netease.mpay.widget.MCountTracker;

class LoginViewListener implements LoginView {

    final AccountLoginActivity owner;

    LoginViewListener(AccountLoginActivity owner) {
        this.owner = owner;
    }

    @Override
    public void setPageIndex(int type) {
        // The value is passed on as an error code. 10001 opens the second channel page, and any
        // other value starts login with that value as the type.
        owner.handleErrorCode(type);
    }

    @Override
    public void showError(int type, String reason) {
    }

    @Override
    public void bindChannelView(View container, TextView text, EntranceConfig entrance) {
        // Rendering is delegated to the entrance, with the game id from the intent data.
        entrance.showEntrance(owner.activity, ((OnePassActionData) owner.data).getGameId(), container, text);
    }

    @Override
    public void bindItem(View item, EntranceConfig entrance) {
        // The entrance is looked up again in serverResponse by its type rather than using the
        // passed object, so the icon comes from the activity's copy of the config.
        owner.serverResponse.getEntrance(entrance.type).showIcon(owner.activity, ((OnePassActionData) owner.data).getGameId(), item);
    }

    @Override
    public void setIcon(ImageView destIcon, int type) {
        owner.serverResponse.getEntrance(type).showIcon(owner.activity, ((OnePassActionData) owner.data).getGameId(), destIcon);
    }

    @Override
    public void onLoginResult(LoginAccount account) {
        if (null == account) {
            return;
        }

        // Removes a saved account. It drops the account from the in-memory list the dialog shows,
        // then runs AccountRemoveTask with its last flag false. Both steps are skipped when the
        // list is missing.
        if (null != owner.accountList && null != owner.accountList.accounts) {
            owner.accountList.accounts.remove(account);//界面移除
            (new AccountRemoveTask(owner.activity, ((OnePassActionData) owner.data).getGameId(), ((OnePassActionData) owner.data).getUserType(), account, false)).execute();//后台删除
        }

        // When there is no list or no account is left, the layout resets to its default page.
        if (null == owner.accountList || null == owner.accountList.accounts || owner.accountList.accounts.size() < 1) {
            owner.loginView.resetToDefault();
        }
    }

    @Override
    public void startActivity(ActivityResult result) {
        // Starts nothing itself; the result is dispatched and the scene cleared through
        // handleIntentResult.
        owner.handleIntentResult(result);
    }

    @Override
    public void showWidget(final QrLoginHelper.QrLoginHandler handler) {
        // Launches the QR login page carrying the handler, with request code 6.
        ActivityLauncher.launch(owner.activity, ActivityLauncher.ActivityName.QrCodeLoginActivity,
                new QrLoginIntentData(((OnePassActionData) owner.data).buildCommonData(), handler), null, 6);
    }

    @Override
    public void showToast(String mobile) {
        // Records login data with type 7 and false in SdkContext. For a mobile that
        // MobileInputController accepts, it then runs MobileLoginRequest, whose answer reaches
        // MobileLoginResponseCallback along with this mobile.
        SdkContext.getInstance().setLoginData(7, false);
        if (MobileInputController.isInvalidMobile(mobile)) {
            owner.toast(PluginHelper.getText(owner.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            LoginTraceLog.traceSpecTypeStart();
            (new MobileLoginRequest(owner.activity, ((OnePassActionData) owner.data).getGameId(), ((OnePassActionData) owner.data).getUserType(), mobile,
                    false, new MobileLoginResponseCallback(this, mobile))).execute();
        }
    }

    @Override
    public void showDialog(String title, String content, DialogInterface.OnClickListener listener, String subContent, DialogInterface.OnClickListener subListener, boolean isFinish) {
        // Passed straight to the owner's dialog helper; isFinish is forwarded unchanged.
        owner.getDialog().showAlertDialog(title, content, listener, subContent, subListener, isFinish);
    }

    @Override
    public void showConfirm(String account, String password, UrsLoginPage.LoginCallback loginCallback) {
        // Input is checked in order: account present, account is an email, password present. The
        // first failure toasts and stops, so at most one message shows before TokenLoginTask2 runs
        // with the intent's extra params.
        if (TextUtils.isEmpty(account)) {
            owner.toast(PluginHelper.getText(owner.activity, R.string.netease_mpay__login_err_no_input_account));
            return;
        }

        if (!PhoneUtils.isEmail(account)) {
            owner.toast(PhoneUtils.getResponseText(owner.activity, ((OnePassActionData) owner.data).getGameId(), R.string.netease_mpay__login_err_format_template, 1));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            owner.toast(PluginHelper.getText(owner.activity, R.string.netease_mpay__login_input_login_password));
            return;
        }

        (new TokenLoginTask2(owner.activity, ((OnePassActionData) owner.data).getGameId(), ((OnePassActionData) owner.data).getUserType()
                , ((OnePassActionData) owner.data).getExtraParams(), account, password
                , new AccountLoginResultCallback(this, loginCallback))).execute();
    }


    @Override
    public void setLoading(boolean isAgree) {
        // Stores the privacy choice as permission state 1 when agreed and 2 otherwise, saves it,
        // then tracks agree or disagree.
        PermissionStore perms = owner.accountStore.getConfigStore().getPermissionStore();
        perms.state = isAgree ? 1 : 2;
        owner.accountStore.getConfigStore().savePermissionStore(perms);

        MCountTracker.getInstance().trackActivityPage(owner.activity, isAgree ? "agree" : "disagree");
    }


    @Override
    public boolean isLoading() {
        // Always false, whatever the owner is doing.
        return false;
    }

    @Override
    public void hideLoading() {

        // Opens the registration page with request code 8.
        ActivityLauncher.launch(owner.activity, ActivityLauncher.ActivityName.RegistrationActivity, ((OnePassActionData) owner.data).buildCommonData(),
                null, 8);

    }

    @Override
    public void bindTitle(View container, TextView text, EntranceConfig rule) {
        // Delegates to the rule entrance's small rendering with the intent's game id.
        rule.showSmallEntrance(owner.activity, ((OnePassActionData) owner.data).getGameId(), container, text);
    }

    @Override
    public void onLoginSuccess(LoginAccount account) {
        // Marks the account's login type as logged in, then reloads the account by userId and
        // hands it to handleExpiredLogin with no error text. A stored account with a name is
        // relogged silently, while a userId that is not stored gives a null account and only the
        // expired toast.
        SdkContext.getInstance().setLoginData(account.loginType, true);

        owner.handleExpiredLogin(owner.accountStore.getAccountStore().getAccount(account.userId), null);
    }

    @Override
    public void showToastMessage(String error) {
        owner.toast(error);
    }


    @Override
    public void finishPage() {
        // Opens the appeal page with argument 1.
        owner.openAppealPage(1);
    }

    @Override
    public void setAccount(String mobile) {
        // Same mobile check as showToast but runs Mobile2LoginRequest, answered by
        // Mobile2LoginResponseCallback, and records no SdkContext data or trace.
        if (MobileInputController.isInvalidMobile(mobile)) {
            owner.toast(PluginHelper.getText(owner.activity, R.string.netease_mpay__login_input_mobile));
        } else {
            (new Mobile2LoginRequest(owner.activity, ((OnePassActionData) owner.data).getGameId(), ((OnePassActionData) owner.data).getUserType(), mobile,
                    false, new Mobile2LoginResponseCallback(this, mobile))).execute();
        }
    }

    /**
     * Runs the one-pass login with the given token, the owner's current ruleAgreed and type 5.
     * MobileRelatedLoginResultCallback handles errors, related-account results and success.
     */
    @Override
    public void showTip(String token) {
        (new OnePassLoginTask(owner.activity, ((OnePassActionData) owner.data).getGameId(), ((OnePassActionData) owner.data).getUserType(),
                ((OnePassActionData) owner.data).getExtraParams(), owner.ruleAgreed, token, 5, new MobileRelatedLoginResultCallback(this))).execute();
    }

    @Override
    public boolean isPrivacyAgreed() {
        // The answer comes from whether a prefetched mobile result exists for this game, not from
        // the stored permission state.
        return PrefetchMobileTask.hasPrefetchResult(owner.activity, ((OnePassActionData) owner.data).getGameId());
    }

    @Override
    public void onBack() {
        // Forwards to the layout, which also receives back presses from the activity when a
        // privacy prompt is pending.
        owner.loginView.onBack();
    }

    @Override
    public void showMessage(String message) {
        // The message is opened as a URL and then tracked as other_rule.
        owner.openUrl(message);

        MCountTracker.getInstance().trackActivityPage(owner.activity, "other_rule");
    }

    @Override
    public void onClose() {
        // A LoginCancelResult is dispatched, which handleIntentResult tracks as a cancel.
        owner.handleIntentResult(new LoginCancelResult());
    }

    /**
     * 执行一键登录
     */
    @Override
    public void onClickLogin() {
        // Records login data with type 7 and false, then prefetches the mobile with type 5.
        // OneKeyLoginCallback receives the result and hands any token to the layout.
        SdkContext.getInstance().setLoginData(7, false);

        (new PrefetchMobileTask(owner.activity, ((OnePassActionData) owner.data).getGameId(), 5,
                new OneKeyLoginCallback(this))).start(false, false);
    }

    @Override
    public void onClickRegister() {
        // Opens the global privacy rule page and tracks privacy_rule.
        owner.openLinkPage(EcardPayRequest.EcardPayType.GLOBAL_PRIVACY_RULE);

        MCountTracker.getInstance().trackActivityPage(owner.activity, "privacy_rule");
    }

    @Override
    public void onClickClose() {
        // Opens the mobile service rule page and tracks service_rule.
        owner.openLinkPage(EcardPayRequest.EcardPayType.MOBILE_SERVICE_RULE);

        MCountTracker.getInstance().trackActivityPage(owner.activity, "service_rule");
    }
}
