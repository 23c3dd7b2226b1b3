/*
 * Hosts the account login screen: onCreate builds the config helpers and a bind page wired to an
 * AccountLoginListener, and every outcome funnels into finishLogin. A login result, whether it
 * comes from a child activity or from the listener's login callback, is applied and then either
 * handed to the caller's callback together with a guest bind dialog or dispatched back. In login
 * mode, a cancel first tries to rebuild a result from the stored device info and account before
 * falling back to a cancel result. The state data is always cast to LoginStateData, which
 * buildIntentData supplies.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.intent.ActivityResult;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginCancelResult;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.LoginStateData;
import com.netease.mpay.view.login.BindPage;
import com.netease.mpay.view.widget.GuestBindDialog;
import com.netease.mpay.server.response.AccountTypeChecker;
import com.netease.mpay.server.response.LoginEntrance;
import com.netease.mpay.User;

import java.util.ArrayList;

public class AccountLoginActivity2 extends BaseLoginActivity {

    /**
     * Created in onCreate; finishLogin dereferences it when called with null, so that path relies
     * on onCreate having run.
     */
    private PayConfigLoader loginHelper;

    /**
     * Read by AccountLoginListener: accountView in onBack, serverConfig for the tab labels.
     */
    BindPage accountView;
    AccountTypeChecker serverConfig;

    public AccountLoginActivity2(FragmentActivity activity) {
        super(activity);
    }

    /**
     * With a null result, a fallback result is built only when the device info has a non-empty
     * entrance display name and the account stored for the current uid exists, has extFlagTwo set
     * and has a non-empty account. If any of these fails, a LoginCancelResult is dispatched
     * instead.
     */
    private void finishLogin(LoginResult2 result) {
        if (result == null) {
            DeviceInfo deviceInfo = loginHelper.getDeviceStore().getDeviceInfo();
            LoginAccount account = loginHelper.getAccountStore().findAccount(((LoginStateData) data).getUid());
            if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.entranceDisplayName)
                    && account != null && account.extFlagTwo && !TextUtils.isEmpty(account.account)) {
                result = new LoginResult2(deviceInfo.entranceDisplayName, account);
            }
        }

        if (result == null) {
            ((LoginStateData) data).dispatchResult(activity, new LoginCancelResult());
        } else {
            result.apply(activity);

            // With a callback present, the bind dialog is shown and the callback is invoked
            // directly, and nothing is dispatched back to the caller.
            if (((LoginStateData) data).callback != null) {
                GuestBindDialog dialog = new GuestBindDialog(activity, ((LoginStateData) data).getGameId(), result.uid, result.clientUsername, result.loginType,
                        result.maskRelatedMobile, ((LoginStateData) data).getUid());
                dialog.show(result.nickname, result.avatarUrl);

                // isLogin decides whether the user is reported as a login or as a guest bind.
                if (((LoginStateData) data).isLogin) {
                    ((LoginStateData) data).callback.onLoginSuccess(new User(result));
                } else {
                    ((LoginStateData) data).callback.onGuestBindSuccess(new User(result));
                }
            } else {
                ((LoginStateData) data).dispatchResult(activity, result);
            }
        }
    }

    @Override
    protected IntentData parseIntent(Intent intent) {
        return buildIntentData(intent);
    }

    @Override
    protected void handleResult(ActivityResult result) {
        // A child cancel counts as a finish only in login mode, so the stored-account fallback can
        // still produce a result; every other result goes to the base class.
        if (result instanceof LoginResult2) {
            finishLogin((LoginResult2) result);
        } else if (result instanceof LoginCancelResult && ((LoginStateData) data).isLogin) {
            finishLogin(null);
        } else {
            super.handleResult(result);
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        loginHelper = new PayConfigLoader(activity, ((LoginStateData) data).getGameId());
        serverConfig = AccountTypeChecker.load(activity, ((LoginStateData) data).getGameId());
        // Entrance 7 supplies the optional list for the bind page; the list stays null unless
        // hasPayItems is set and payInfo exists.
        LoginEntrance entrance = serverConfig.getEntrance(7);

        ArrayList accountListEmail = entrance.hasPayItems && entrance.payInfo != null ? entrance.payInfo.items : null;

        accountView = new BindPage(activity, new BindPage.BindParams(serverConfig.getTabs(activity), accountListEmail), new AccountLoginListener(this));
        accountView.show();
    }

    protected LoginStateData buildIntentData(Intent intent) {
        return new LoginStateData(intent);
    }

    @Override
    public boolean isBackEnabled() {
        // In login mode, back ends the flow through finishLogin and returns true without
        // consulting the base class.
        if (((LoginStateData) data).isLogin) {
            finishLogin(null);
            return true;
        }
        return super.isBackEnabled();
    }

    @Override
    public void cancelLogin() {
        // Same split as isBackEnabled: login mode finishes through the stored-account fallback,
        // and any other mode uses the base cancel.
        if (((LoginStateData) data).isLogin) {
            finishLogin(null);
        } else {
            super.cancelLogin();
        }
    }
}
