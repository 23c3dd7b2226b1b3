/*
 * Runs the switch-account flow inside a dialog-style activity, driven by the switch-account
 * controller looked up from ControllerRouter. On creation it shows the saved-account list when
 * history accounts exist; otherwise it opens either the web login page or the in-app login
 * fragment, depending on remote config. Web login sets cookieLoginPending and a random request
 * code shared through SacGloabData. When that result comes back, onActivityResult reads a session
 * cookie and re-registers with cookie credentials. The controller then receives success through
 * onSwitchResult and failure or exit through deal.
 */
package com.netease.epaysdk.sac.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SwitchAccount;
import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.qconfig.DependencyGovernConfig;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.util.CookieUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epaysdk.sac.SacGloabData;
import com.netease.epaysdk.sac.SwitchAccountController;

import java.util.List;
import java.util.Random;

import switchaccount.AccountListFragment;
import switchaccount.AccountLoginFragment;
import switchaccount.SwitchAccountRequest;

public class AccountManagerActivity extends FragmentDialogActivity {

    /**
     * Set only when history accounts existed at creation, and it decides where exitAccountSwitch
     * goes: back to the list, or out of the flow entirely.
     */
    private boolean showingAccountList;
    /**
     * Set by startUrsLogin and never cleared here, so every later matching result is handled as a
     * cookie login rather than by re-showing fragments.
     */
    private boolean cookieLoginPending;

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);

        SwitchAccountController controller = (SwitchAccountController) ControllerRouter.getController("switchAccount");
        // Without a registered controller there is no flow to report to, so the activity closes
        // before showing anything.
        if (controller == null) {
            this.finish();
            return;
        }

        List<SwitchAccount> historyAccounts = controller.historyAccounts;
        if (historyAccounts == null || historyAccounts.isEmpty()) {
            // 无本地历史账号
            if (DependencyGovernConfig.query().ursLoginDemotionOpen()) {
                startUrsLogin();
            } else {
                LogicUtil.showFragmentInActivity(new AccountLoginFragment(), this);
            }
        } else {
            showingAccountList = true;
            DATrackUtil.trackEvent("enter", "pay", "transferAccountWindow", null);
            LogicUtil.showFragmentInActivity(new AccountListFragment(), this);
        }
    }

    public void exitAccountSwitch() {
        if (showingAccountList) {
            // 已展示过账号列表时回到账号列表页
            LogicUtil.showFragmentWithHide(new AccountListFragment(), null, this);
        } else {
            // 否则直接退出切换账号业务
            SwitchAccountController controller = (SwitchAccountController) ControllerRouter.getController("switchAccount");
            if (controller != null) {
                controller.deal(new BaseEvent("FC0000", "用户手动退出该业务", this));
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SacGloabData.goWebViewReuestCode) {
            // Resetting the shared code to 0 means a later result with the same random code no
            // longer matches.
            SacGloabData.goWebViewReuestCode = 0;
            // 需要记录是否是cookie免登录返回的
            if (cookieLoginPending) {
                // NTES_SESS is tried first and NTES_YD_SESS only when it is empty; if both are
                // empty the user leaves through exitAccountSwitch.
                String cookieType = "NTES_SESS";
                String cookie = CookieUtil.readNTESCookie(this, "NTES_SESS");
                if (TextUtils.isEmpty(cookie)) {
                    cookieType = "NTES_YD_SESS";
                    cookie = CookieUtil.readNTESCookie(this, "NTES_YD_SESS");
                }
                if (TextUtils.isEmpty(cookieType) || TextUtils.isEmpty(cookie)) {
                    exitAccountSwitch();
                    return;
                }
                LogUtil.d("AccountManagerActivity", "cookieType:" + cookieType);
                loginWithCookie(cookieType, cookie);
                // The cookie values are already captured in local strings, so clearing the cookie
                // store here does not affect the request just started.
                CookieUtil.clearCookie(this);
            } else {
                // A matching result that is not from the cookie login only restores the fragments
                // hidden when the web view was opened.
                LogicUtil.reshowAllFragment(this);
            }
        }
    }

    public void startUrsLogin() {
        cookieLoginPending = true;
        // Clearing cookies before the page opens ensures the cookie read on return comes from this
        // login and not an older session.
        CookieUtil.clearCookie(this);
        // nextInt(0xffff) yields 0 to 65534, which fits the 16-bit limit FragmentActivity places
        // on request codes.
        SacGloabData.goWebViewReuestCode = new Random().nextInt(0xffff);
        LoginWebViewActivity.launch(this, DependencyGovernConfig.query().ursLoginDemotionUrl(), true, SacGloabData.goWebViewReuestCode);
    }

    private void loginWithCookie(String cookieType, String cookie) {
        // The loading indicator is dismissed in both callbacks, before the controller is told the
        // outcome.
        LoadingHandler.getInstance().showLoading(this);
        SwitchAccountRequest.Callback cookieCallback = new SwitchAccountRequest.Callback() {

            @Override
            public void onSuccess(Object result) {
                LoadingHandler.getInstance().dismissLoading(AccountManagerActivity.this);
                SwitchAccountController controller = (SwitchAccountController) ControllerRouter.getController("switchAccount");
                if (controller != null) {
                    // The success result is cast to String and handed to the controller together
                    // with this activity.
                    controller.onSwitchResult(AccountManagerActivity.this, (String) result);
                }
            }

            @Override
            public void onFail(String code, String desc) {
                LoadingHandler.getInstance().dismissLoading(AccountManagerActivity.this);
                SwitchAccountController controller = (SwitchAccountController) ControllerRouter.getController("switchAccount");
                if (controller != null) {
                    controller.deal(new BaseEvent(code, desc, AccountManagerActivity.this));
                }
            }
        };

        SwitchAccountController controller = (SwitchAccountController) ControllerRouter.getController("switchAccount");
        if (controller != null) {
            // Credentials are built with the COOKIE login type and carry the cookie name and value
            // read in onActivityResult.
            UserCredentialsInternal userCredentialsInternal = new UserCredentialsInternal(UserCredentialsInternal.LoginType.COOKIE);
            userCredentialsInternal.cookieType = cookieType;
            userCredentialsInternal.cookie = cookie;
            controller.reRegister(this, userCredentialsInternal, cookieCallback);
        }

    }
}
