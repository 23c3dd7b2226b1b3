/*
 * Short-password verification step for payment on RiskShortPwdFragment. The entered password goes
 * to PayingActivity.baseVerifyResult with a null first argument. The title bar offers
 * PayingActivity's verify-method switch, which passes the chosen item to switchVerifyItem.
 */
package com.netease.epay.sdk.pay.ui;

import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.risk.ui.RiskShortPwdFragment;

public class VerifyShortyFragment extends RiskShortPwdFragment {
    public static VerifyShortyFragment newInstance(){
        return new VerifyShortyFragment();
    }

    @Override
    public boolean handleInputCompleted(String pwd) {
        // Returns true even when the host is not PayingActivity and nothing is forwarded.
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).baseVerifyResult(null, pwd);
        }
        return true;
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
}
