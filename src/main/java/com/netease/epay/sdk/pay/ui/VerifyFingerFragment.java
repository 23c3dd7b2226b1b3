/*
 * Fingerprint verification step for payment, built on RiskFpFragment. Finished input goes to
 * PayingActivity.baseVerifyResult. The title bar gets PayingActivity's verify-method switch, and
 * the switch-password button is hidden. Choosing short-password verification sets a one-time
 * fingerprint flag, switches the verify item and stops fingerprint authentication.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.risk.ui.RiskFpFragment;

public class VerifyFingerFragment extends RiskFpFragment {
    public static VerifyFingerFragment newInstance() {
        return new VerifyFingerFragment();
    }

    @Override
    public boolean handleInputCompleted(String pwd) {
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).baseVerifyResult(null, pwd);
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //pay 中不换密码验证
        bntSwitchPwd.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setupTitleBarAction(FragmentTitleBar titleBar) {
        super.setupTitleBarAction(titleBar);
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).setVerifyChangeVisible(titleBar, item -> {
                ((PayingActivity) getActivity()).switchVerifyItem(item);
            });
        }
    }

    @Override
    protected void useShortPwdVerfiy() {
        //短密验证时，一次性使用特征指纹标志
        PayData.isUseFingerprintOnce = true;
        // The flag is set before switching. Outside PayingActivity, an EP1965 report and an error
        // toast replace the switch, and authentication is stopped in both cases.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).switchVerifyItem(null);
        } else {
            ExceptionUtil.uploadSentry("EP1965");
            ToastUtil.show(getActivity(), "出错了");
        }
        fingerPrintHelper.stopAuthenticate();
    }

}
