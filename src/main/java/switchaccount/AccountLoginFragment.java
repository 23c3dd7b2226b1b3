/*
 * Reads the two fields, chooses mail or mobile login by whether the account contains '@', and
 * calls the URS service with a loading dialog shown. A URS error is shown through UrsErrorHandler
 * and leaves the form open for another try. A successful login hands the returned credentials
 * straight to the switch controller's reRegister. Closing calls the host AccountManagerActivity's
 * exitAccountSwitch.
 */
package switchaccount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.api.IUrsService;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.network.LoadingHandler;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epaysdk.sac.R;
import com.netease.epaysdk.sac.SwitchAccountController;
import com.netease.epaysdk.sac.ui.AccountManagerActivity;

import internal.UrsErrorHandler;
import internal.UrsServiceProvider;

/**
 * Logs in with another URS account (mail or mobile number and password) and switches the call to
 * it. Closing goes back to the account list, or ends the switch when there is none.
 */
public class AccountLoginFragment extends SdkFragment {
    private EditText etAccount;
    private EditText etPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_switch_account_login, null);
        FragmentTitleBar titleBar = root.findViewById(R.id.ftb);
        titleBar.setTitle(getString(R.string.epaysdk_switch_account));
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManagerActivity activity = (AccountManagerActivity) getActivity();
                if (activity != null) {
                    activity.exitAccountSwitch();
                }
            }
        });
        etAccount = root.findViewById(R.id.et_account);
        etPassword = root.findViewById(R.id.et_password);
        root.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        return root;
    }

    private void login() {
        // The account is trimmed but the password is not, so spaces typed in a password are sent
        // as they are.
        final String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtil.show(getActivity(), getString(R.string.epaysdk_switch_account_input_empty));
            return;
        }
        // Captured once, so the callbacks still reach the activity even if the fragment is
        // detached by the time URS answers.
        final FragmentActivity activity = getActivity();
        boolean mobile = !account.contains("@");
        LoadingHandler.getInstance().showLoading(activity);
        UrsServiceProvider.get(activity).login(mobile, account, password, new IUrsService.Callback() {
            @Override
            public void onError(String errCode, Object content) {
                // Loading is dismissed before the toast in both outcomes. onSmsSuccess does
                // nothing, not even dismiss it.
                LoadingHandler.getInstance().dismissLoading(activity);
                UrsErrorHandler.handle(activity, errCode, content);
            }

            @Override
            public void onLoginSuccess(UserCredentialsInternal userCredentialsInternal) {
                LoadingHandler.getInstance().dismissLoading(activity);
                SwitchAccountController controller = (SwitchAccountController) ControllerRouter.getController("switchAccount");
                if (controller != null) {
                    // Without a registered controller the login succeeds, but nothing switches and
                    // no message is shown.
                    controller.reRegister(activity, userCredentialsInternal, null);
                }
            }

            @Override
            public void onSmsSuccess() {
            }
        });
    }
}
