/*
 * Turns two specific return codes in a server response into a two-button dialog instead of a plain
 * failure. deal shows the dialog and returns true for those codes, and false for any other so the
 * caller keeps its own handling. Either button records a tracking event and hands the original
 * code and description back to the controller registered as "dw". The right button first detours
 * through the "card" controller, switching the shared CoreData.biz while that flow runs and
 * restoring it when the flow reports back.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.wallet.R;

public class DWHomeErrorDeal {
    public static DWHomeErrorDeal newInstance() {
        return new DWHomeErrorDeal();
    }

    protected boolean deal(final FragmentActivity actv, final NewBaseResponse response) {
        // Only these two retcodes are handled. The check is exact string equality on the literals,
        // so a null retcode falls through to false.
        if ("080003".equals(response.retcode) || "040090".equals(response.retcode)) {
            // The trigger is tracked before the dialog is shown. Each button later tracks its own
            // action with the same code and description.
            DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", response.retcode, response.retdesc);
            TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getMsg() {
                    return response.retdesc;
                }

                @Override
                public String getLeft() {
                    return actv.getString(R.string.epaysdk_cancel);
                }

                @Override
                public String getRight() {
                    return actv.getString(R.string.epaysdk_add_bankcard);
                }

                @Override
                public void leftClick() {
                    DATrackUtil.trackSuggestActionOccur("close", response.retcode, response.retdesc);
                    // If no "dw" controller is registered, cancelling only records the tracking
                    // event.
                    DepositWithdrawController controller = (DepositWithdrawController) ControllerRouter.getController("dw");
                    if (controller != null) {
                        controller.deal(new BaseEvent(response.retcode, response.retdesc, actv));
                    }
                }

                @Override
                public void rightClick() {
                    DATrackUtil.trackSuggestActionOccur("addCard", response.retcode, response.retdesc);
                    // The current business type is saved before it is overwritten, so the callback
                    // can put it back whatever result the card flow returns.
                    final EpayBiz epayBiz = CoreData.biz;
                    CoreData.biz = BizType.BIZ_UPGRADE_IDENTITY;
                    ControllerRouter.route("card", actv,
                            ControllerJsonBuilder.getCardJson(false, 4, null),
                            new ControllerCallback() {
                                @Override
                                public void dealResult(ControllerResult controllerResult) {
                                    // The business type is restored before the "dw" controller
                                    // sees the event, so that controller runs under the original
                                    // type. Unlike the cancel path, this event carries no
                                    // activity.
                                    CoreData.biz = epayBiz;
                                    DepositWithdrawController depositWithdrawController = (DepositWithdrawController) ControllerRouter.getController("dw");
                                    if (depositWithdrawController != null) {
                                        depositWithdrawController.deal(new BaseEvent(response.retcode, response.retdesc));
                                    }
                                }
                            });

                }
            }).show(actv.getSupportFragmentManager(), TwoButtonMessageFragment.class.getSimpleName());

            // True tells the caller that the dialog has consumed the response.
            return true;
        }
        return false;
    }
}
