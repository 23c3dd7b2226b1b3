/*
 * Turns the e-card deposit response into opening the pay page on the deposit activity held in
 * outer, with the channel key "ecard" and the status, result, message and balance. A failure goes
 * to the host's handleRequestError together with a PayErrorCallback that carries the reason.
 */
package com.netease.mpay.pay.activity;

import android.text.TextUtils;

import com.netease.mpay.PaymentResult;
import com.netease.mpay.intent.BaseLoginData;
import com.netease.mpay.intent.PaymentIntentData;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.response.FlagResp;

class EcardPayCallback implements ResultCallback2<FlagResp> {

    final EcardDepositActivity outer;

    EcardPayCallback(EcardDepositActivity outer) {
        this.outer = outer;
    }

    /**
     * The status values are 0 for success and 1 for a channel error here, and 3 for a logout from
     * PayErrorCallback.
     */
    final void reportResult(int status, PaymentResult result, String message, Integer balance) {
        outer.openPayPage(new PaymentIntentData((BaseLoginData) outer.data)
                .setPayResult(status, result, message)
                .setChannelKey("ecard").setDepositBalance(balance));
    }

    @Override
    public void onFailure(ErrorCode errCode, String reason) {
        outer.handleRequestError(errCode, reason, false, new PayErrorCallback(this, reason));
    }

    @Override
    public void onSuccess(FlagResp flag) {
        // Success needs a non-null response with flag set, a non-negative code and non-empty text.
        // The code is then passed as the deposit balance, so code 120 gives balance 120. Anything
        // else is a channel error with no balance.
        if (flag != null && flag.flag && flag.code >= 0 && !TextUtils.isEmpty(flag.text)) {
            reportResult(0, PaymentResult.SUCCESS, null, flag.code);
        } else {
            reportResult(1, PaymentResult.PAY_CHANNEL_ERROR, null, null);
        }
    }
}
