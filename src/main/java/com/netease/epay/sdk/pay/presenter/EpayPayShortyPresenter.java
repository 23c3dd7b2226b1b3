/*
 * Called when the short-password field is full. It encodes the typed value with DigestUtil against
 * the top bus and passes it as the second argument of PayingActivity.baseVerifyResult.
 */
package com.netease.epay.sdk.pay.presenter;

import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

/**
 * Hands the full short password, encrypted for the session, to the cashier's verification.
 */
public class EpayPayShortyPresenter implements PayShortyFragment.IPayShortyPresenter {
    private final PayShortyFragment frag;

    public EpayPayShortyPresenter(PayShortyFragment frag) {
        this.frag = frag;
    }

    @Override
    public void maxLength(String psw) {
        // Outside a PayingActivity, or once the fragment is detached, the password is dropped and
        // nothing is sent.
        if (frag.getActivity() instanceof PayingActivity) {
            ((PayingActivity) frag.getActivity()).baseVerifyResult(null, DigestUtil.encode(psw, ControllerRouter.getTopBus()));
        }
    }
}
