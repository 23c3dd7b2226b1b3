/*
 * Wallet-only entry for top-up and withdrawal, each reporting to the callback fixed at
 * construction. deposit runs the loading step as BIZ_DEPOSIT, then routes the "dw" controller with
 * the deposit/withdraw JSON built for false. withdraw hands everything to Epay.withdraw.
 */
package com.netease.epay.sdk.core;

import android.content.Context;

import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;

/** The wallet's top-up and withdrawal, for the wallet app itself. */
public class OnlyForApp {
    private final EpayCallBack callBack;

    public OnlyForApp(EpayCallBack callBack) {
        this.callBack = callBack;
    }

    public void deposit(Context context) {
        Epay.prepareLoading(context, callBack, Epay.checkClientArgus(context), BizType.BIZ_DEPOSIT, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("dw", result.activity, ControllerJsonBuilder.getDepositWithdrawJson(false), null);
            }
        }, true);
    }

    public void withdraw(Context context) {
        Epay.withdraw(context, callBack, true);
    }
}
