/*
 * Receives the prefetched mobile number and submits it as a check on the MobileLoginActivity page
 * that is already shown. It falls back to a toast asking the user to switch login method.
 */
package com.netease.mpay.login.activity;

import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.DepositInfo;
import com.netease.mpay.login2.PrefetchMobileTask;

class OnePassLoginCallback implements PrefetchMobileTask.PrefetchListener {

    final SelfCheckViewListener listener;

    OnePassLoginCallback(SelfCheckViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(boolean success, String mobile, String countryCode) {
        // The success flag is ignored. Submission needs a non-empty mobile and country code, plus
        // a country found in countryList; a country code missing from the list ends in the toast,
        // like an empty mobile does.
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(countryCode)) {
            DepositInfo.Item item = listener.owner.countryList.findItem(countryCode);
            if (item != null) {
                listener.owner.mobileView.submitCheck(mobile, item.code, item.name, listener.owner.loginConfig.checkType);
                return;
            }
        }
        listener.owner.toast(PluginHelper.getText(listener.owner.activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
     }
}
