/*
 * Stores whether the mobile prefetch succeeded on the delegate, then looks up the common-config
 * entry for the returned service name and passes the masked number and that entry to the login
 * dialog.
 */
package com.netease.mpay.login.activity;

import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.login2.PrefetchMobileTask;

/**
 * Result of the mobile prefetch. It stores the fast-login flag, then shows one-pass only if the
 * carrier entry, the masked number and the service name are all present.
 */
class LayoutOnePassLoginCallback implements PrefetchMobileTask.PrefetchListener {

    final LoginViewCallback viewCallback;

    LayoutOnePassLoginCallback(LoginViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    @Override
    public void onResult(boolean result, String desensitized, String serviceName) {
        // Stored before any check, so a false result or a missing entry still updates
        // oneKeyLoginFlag.
        viewCallback.delegate.oneKeyLoginFlag = result;
        DepositInfo.Entry entry = new CommonConfigStore(viewCallback.delegate.activity).getCommonConfig().getEntry(serviceName);

        if (entry == null || TextUtils.isEmpty(desensitized) || TextUtils.isEmpty(serviceName)) { //兼容未返回云服务商/号码信息异常情况
            viewCallback.delegate.toast(PluginHelper.getText(viewCallback.delegate.activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
            return;
        }

        // The name and URL come from the config entry, not from the prefetch's serviceName
        // argument.
        viewCallback.delegate.loginDialog.onOneKeyLoginResult(desensitized, entry.serviceName, entry.serviceUrl);

    }
}
