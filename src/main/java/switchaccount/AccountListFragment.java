/*
 * Builds its rows from the switch controller's historyAccounts each time the view is created, so
 * the list reflects that list at that moment. A tapped row opens the account's stored token with
 * TokenCipher. If that yields a token, the fragment asks the controller to re-register the call
 * with token credentials; otherwise it sends the user to a fresh login, the same path as the
 * bottom row. Every path needs the host to be AccountManagerActivity and a controller registered
 * under "switchAccount"; without the controller, taps do nothing.
 */
package switchaccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.SwitchAccount;
import com.netease.epay.sdk.base.qconfig.DependencyGovernConfig;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epaysdk.sac.R;
import com.netease.epaysdk.sac.SwitchAccountController;
import com.netease.epaysdk.sac.ui.AccountManagerActivity;

import internal.TokenCipher;

/**
 * The accounts paid with before under this main account: tapping one switches the call to it
 * with its stored login; the last row logs in with another account.
 */
public class AccountListFragment extends SdkFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, because the fragment container attaches the returned view
        // itself.
        View root = inflater.inflate(R.layout.epaysdk_frag_switch_account_list, null);
        FragmentTitleBar titleBar = root.findViewById(R.id.ftb);
        titleBar.setTitle(getString(R.string.epaysdk_switch_account));
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchAccountController controller = controller();
                if (controller != null) {
                    // Posts an FC0000 event with the activity to the controller. With no
                    // controller, the close button does nothing.
                    controller.deal(new BaseEvent("FC0000", "\u7528\u6237\u624b\u52a8\u9000\u51fa\u8be5\u4e1a\u52a1", getActivity()));
                }
            }
        });
        LinearLayout list = root.findViewById(R.id.ll_accounts);
        SwitchAccountController controller = controller();
        // A missing controller or a null history leaves only the "other account" row.
        if (controller != null && controller.historyAccounts != null) {
            for (final SwitchAccount account : controller.historyAccounts) {
                TextView row = (TextView) inflater.inflate(R.layout.epaysdk_item_switch_account, list, false);
                // An account without a loginId still shows its accountId.
                row.setText(TextUtils.isEmpty(account.loginId) ? account.accountId : account.loginId);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // account is final for each loop pass, so each row switches to its own
                        // account.
                        switchTo(account);
                    }
                });
                list.addView(row);
            }
        }
        root.findViewById(R.id.tv_other_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginOtherAccount();
            }
        });
        return root;
    }

    private SwitchAccountController controller() {
        return (SwitchAccountController) ControllerRouter.getController("switchAccount");
    }

    private void loginOtherAccount() {
        // The cast assumes the host is AccountManagerActivity; any other host throws
        // ClassCastException here.
        AccountManagerActivity activity = (AccountManagerActivity) getActivity();
        if (activity == null) {
            return;
        }
        // The governance config decides on each call. When URS login demotion is open, login goes
        // through the activity's URS flow; otherwise AccountLoginFragment is shown, tagged with
        // its simple class name.
        if (DependencyGovernConfig.query().ursLoginDemotionOpen()) {
            activity.startUrsLogin();
        } else {
            LogicUtil.showFragmentWithHide(new AccountLoginFragment(), AccountLoginFragment.class.getSimpleName(), activity);
        }
    }

    private void switchTo(SwitchAccount account) {
        SwitchAccountController controller = controller();
        if (controller == null) {
            return;
        }
        String token = null;
        // Both the cipher text and its iv are needed. If either is empty, token stays null.
        if (!TextUtils.isEmpty(account.loginToken) && !TextUtils.isEmpty(account.tokenIv)) {
            token = new TokenCipher(getActivity()).decrypt(account.loginToken, account.tokenIv);
        }
        // An account with no stored login left has to log in again.
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(getActivity(), getString(R.string.epaysdk_switch_account_login_again));
            loginOtherAccount();
            return;
        }
        // TOKEN credentials are rebuilt from the stored loginId and loginKey plus the opened
        // token; only the token was kept encrypted.
        UserCredentialsInternal credentials = new UserCredentialsInternal(UserCredentialsInternal.LoginType.TOKEN);
        credentials.loginId = account.loginId;
        credentials.loginToken = token;
        credentials.loginKey = account.loginKey;
        // The controller takes over from here; the third argument is passed as null.
        controller.reRegister(getActivity(), credentials, null);
    }
}
