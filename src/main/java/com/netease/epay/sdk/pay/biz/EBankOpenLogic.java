/*
 * Allows one online-bank page at a time through the opening flag. open sets the flag and routes to
 * the h5onlinebank controller; the route's result, hostResume or unListen clears it. Only a
 * successful result is passed on, as an event to the pay controller built on the host fragment's
 * activity.
 */
package com.netease.epay.sdk.pay.biz;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;

/**
 * Pays with one online bank: opens the bank's pay page (the h5onlinebank flow with the bank id);
 * a paid result ends the pay flow, any other leaves the user on the cashier to choose again.
 */
public class EBankOpenLogic {
    private final Fragment host;
    private final HomeData.EbankInfo.Ebank bank;
    /**
     * True from open until a result arrives, the host resumes, or unListen runs. While it is true,
     * further open calls are ignored, so a double tap cannot open a second bank page.
     */
    private boolean opening;

    public EBankOpenLogic(Fragment host, HomeData.EbankInfo.Ebank bank) {
        this.host = host;
        this.bank = bank;
    }

    public void open(Context context) {
        if (opening || context == null) {
            return;
        }
        opening = true;
        // The builder's first argument is null; only the bank id is passed.
        ControllerRouter.route("h5onlinebank", context, ControllerJsonBuilder.getH5OnLineBankJson(null, bank.bankId),
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // Cleared before the result is read, so the user can pick a bank again
                        // after a failed or cancelled page.
                        opening = false;
                        if (result.isSuccess) {
                            PayController payController = (PayController) ControllerRouter.getController("pay");
                            if (payController != null) {
                                // host.getActivity() is null if the fragment has been detached by
                                // then; the event is still sent with that activity.
                                payController.deal(new BaseEvent(result.code, result.msg, host.getActivity()));
                            }
                        }
                    }
                });
    }

    /** The host came back to the front: a bank page that was left without a result may open again. */
    public void hostResume(Activity activity) {
        opening = false;
    }

    public void unListen(Context context) {
        opening = false;
    }
}
