/*
 * Takes the prefetch result from the one-key login button. It records the agreement flag on the
 * activity and looks up the common config entry by entryKey. It then either hands the token, with
 * the entry's app id and key, to the layout or toasts a failure.
 */
package com.netease.mpay.login.activity;

import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.localstore.CommonConfigStore;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.login2.PrefetchMobileTask;

class OneKeyLoginCallback implements PrefetchMobileTask.PrefetchListener {
    
    final LoginViewListener parent;
    
    OneKeyLoginCallback(LoginViewListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(boolean agreed, String token, String entryKey) {

        parent.owner.ruleAgreed = agreed;

        CommonConfigStore commonConfig = new CommonConfigStore(parent.owner.activity);

        DepositInfo.Entry cpEntry = commonConfig.getCommonConfig().findEntry(entryKey);
        // A missing entry, an empty token or an empty key each count as failure. ruleAgreed is
        // updated even then, since it is set first.
        if (null == cpEntry || TextUtils.isEmpty(token)
                || TextUtils.isEmpty(entryKey)) {
            parent.owner.toast(PluginHelper.getText(parent.owner.activity,
                    R.string.netease_mpay__one_pass_login_fail_switch_other_login));
        } else {
            parent.owner.loginView.onOneKeyLoginResult(token, cpEntry.appId, cpEntry.appKey);
        }
    }
}
