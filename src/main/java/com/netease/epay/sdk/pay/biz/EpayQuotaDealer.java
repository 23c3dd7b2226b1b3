/*
 * Turns quota and bank-limit error responses into a two-button dialog and reports whether it
 * handled them. deal picks one callback by retcode. "017109" offers changing pay method or raising
 * the limit through face verification. "017110", "017111" and the two change-bank lists offer
 * quitting with the error or changing pay method. "017130" offers quitting or face verification.
 * The follow-ups show PayChooserFragment inside PayingActivity, or finish the current activity and
 * relaunch PayingActivity, sometimes after setting fields on the registered pay controller. For
 * installment payments the dialog is replaced by a toast and the response is handed to the
 * controller.
 */
package com.netease.epay.sdk.pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

public class EpayQuotaDealer {

    /**
     * Quick pay id handed to the pay controller when the "017109" face verification flow returns;
     * null with the no-arg constructor.
     */
    private String quickPayId;

    public EpayQuotaDealer() {
    }


    public EpayQuotaDealer(String quickPayId) {
        this.quickPayId = quickPayId;
    }


    private void setBizTypeAddCardPay2Pay() {
        // Only biz type 802 is switched; every other type is kept as is, so in that one case the
        // relaunched PayingActivity runs as BIZ_Epay.
        if (CoreData.biz.type() == 802) {
            CoreData.biz = BizType.BIZ_Epay;  //切换到普支
        }
    }


    public boolean deal(NewBaseResponse response, FragmentActivity activity) {
        // Missing input is reported to Sentry under a fixed tag and treated as not handled.
        if (response == null || activity == null) {
            ExceptionUtil.uploadSentry("EP1904_P");
            return false;
        }
        // Stays null for any retcode not matched below, which makes deal return false so the
        // caller handles the response.
        TwoButtonMessageFragment.ITwoBtnFragCallback twoBtnFragCallback = null;

        if ("017109".equals(response.retcode)) {
            twoBtnFragCallback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public String getLeft() {
                    return activity.getResources().getString(R.string.epaysdk_change_paymethod);
                }

                @Override
                public String getMsg() {
                    return response.retdesc;
                }

                @Override
                public String getRight() {
                    return activity.getResources().getString(R.string.epaysdk_up_limit);

                }

                @Override
                public void leftClick() {
                    // Inside PayingActivity the chooser is shown in place; from any other activity
                    // the current one is closed and PayingActivity is started anew.
                    if (activity instanceof PayingActivity) {
                        PayChooserFragment.showPayChooserFragment(activity);
                    } else {
                        setBizTypeAddCardPay2Pay();
                        activity.finish();
                        PayingActivity.startActivity(activity);
                    }

                }

                @Override
                public void rightClick() {
                    // Routes to face verification with scene "promote_limit"; its callback
                    // restarts the pay flow for any result it receives.
                    ControllerRouter.route("face", activity,
                            ControllerJsonBuilder.getFaceJson("promote_limit", null),
                            new ControllerCallback() {
                                @Override
                                public void dealResult(ControllerResult result) {
                                    PayController payController = (PayController) ControllerRouter.getController("pay");
                                    // An empty or null quickPayId leaves the controller's value
                                    // untouched.
                                    if (payController != null && !TextUtils.isEmpty(quickPayId)) {
                                        payController.quickPayId = quickPayId; //设置快捷支付id
                                    }
                                    setBizTypeAddCardPay2Pay();
                                    activity.finish();
                                    PayingActivity.startActivity(activity);
                                }
                            });
                }

            };
        } else if ("017110".equals(response.retcode) || "017111".equals(response.retcode)
                || ErrorConstant.changeBankList.contains(response.retcode) || ErrorConstant.changeBankNeedUpdateList.contains(response.retcode) ) {
            // The left button closes the activity and passes the error to the pay controller as a
            // BaseEvent. With no pay controller registered, it reports failure through
            // ExitUtil.failCallback instead.
            twoBtnFragCallback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {

                @Override
                public String getMsg() {
                    return response.retdesc;
                }

                @Override
                public String getRight() {
                    return activity.getResources().getString(R.string.epaysdk_change_paymethod);
                }

                @Override
                public void leftClick() {
                    activity.finish();
                    PayController payController = (PayController) ControllerRouter.getController("pay");
                    if (payController != null) {
                        payController.deal(new BaseEvent(response.retcode, response.retdesc, activity));
                    } else {
                        ExitUtil.failCallback(response.retcode, response.retdesc);
                    }
                }

                @Override
                public void rightClick() {
                    if (activity instanceof PayingActivity) {
                        // Codes in changeBankNeedUpdateList restart PayingActivity with
                        // foceToPayChooser set instead of reusing the chooser fragment in place;
                        // other codes in this branch show the chooser directly.
                        if(ErrorConstant.changeBankNeedUpdateList.contains(response.retcode)){
                            activity.finish();
                            PayController payController = (PayController) ControllerRouter.getController("pay");
                            if (payController != null) {
                                payController.foceToPayChooser = true;
                            }
                            PayingActivity.startActivity(activity);
                        }else{
                            PayChooserFragment.showPayChooserFragment(activity);
                        }

                    } else {
                        // Outside PayingActivity the same flag rule applies, set after the biz
                        // type switch and before the relaunch.
                        setBizTypeAddCardPay2Pay();
                        activity.finish();
                        if (ErrorConstant.changeBankNeedUpdateList.contains(response.retcode)) {
                            PayController payController = (PayController) ControllerRouter.getController("pay");
                            if (payController != null) {
                                payController.foceToPayChooser = true;
                            }
                        }
                        PayingActivity.startActivity(activity);
                    }
                }

            };
        } else if ("017130".equals(response.retcode)) {
            // 017130 has no change-pay-method choice: the left button quits with the error, and
            // the right one runs face verification and then restarts PayingActivity.
            twoBtnFragCallback = new TwoButtonMessageFragment.ITwoBtnFragCallback() {

                @Override
                public String getMsg() {
                    return response.retdesc;
                }

                @Override
                public String getRight() {
                    return activity.getResources().getString(R.string.epaysdk_face_verify);

                }

                @Override
                public void leftClick() {
                    // Same quit path as the change-bank branch: controller first, ExitUtil when
                    // none is registered.
                    activity.finish();
                    PayController payController = (PayController) ControllerRouter.getController("pay");
                    if (payController != null) {
                        payController.deal(new BaseEvent(response.retcode, response.retdesc, activity));
                    } else {
                        ExitUtil.failCallback(response.retcode, response.retdesc);
                    }
                }

                @Override
                public void rightClick() {
                    ControllerRouter.route("face", activity, ControllerJsonBuilder.getFaceJson("promote_limit", null),
                            new ControllerCallback() {
                                @Override
                                public void dealResult(ControllerResult result) {
                                    activity.finish();
                                    PayingActivity.startActivity(activity);
                                }
                            });
                }

            };
        }

        // Reached only when a retcode matched; both paths below return true, telling the caller
        // the response was consumed.
        if (twoBtnFragCallback != null) {
            PayController controller = (PayController) ControllerRouter.getController("pay");
            // Installment payments skip the dialog. For example, "017109" with payType
            // "installment" and a registered controller gives a toast plus controller.deal with
            // the full response, while "017130" still shows the dialog. Without a controller the
            // dialog is always shown.
            if (controller != null && "installment".equals(BaseData.payType) && !"017130".equals(response.retcode)) {
                ToastUtil.show(activity, response.retdesc);
                controller.deal(new BaseEvent(response, activity));
            } else {
                LogicUtil.showFragmentInActivity(TwoButtonMessageFragment
                        .getInstance(twoBtnFragCallback), activity);
            }
            return true;
        } else {
            return false;
        }
    }
}
