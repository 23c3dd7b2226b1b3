/*
 * Prepares and drives the pay fragment. initView fills a PayTableShowConfig, checks the local
 * phone against the current pay method, sets the switch-account fields, saves the discount text
 * for the exit prompt, and then passes the config to the fragment. Click handlers open the
 * chooser, the discount detail, the switch-account permit query, or the close flow, where
 * PayRetainHelper runs before exitPay. State is shared through PayData.nowPayChooser,
 * PayData.switchAccountPermit and currentRetainDiscountMsg, which initView writes and closeClick
 * reads.
 */
package com.netease.epay.sdk.pay.presenter;

import android.text.TextUtils;
import android.view.View;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.PayTableShowConfigHelper;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.PayRetainHelper;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.LocalPhoneChecker;
import com.netease.epay.sdk.pay.biz.QuerySwitchAccountPermit;
import com.netease.epay.sdk.pay.ui.DiscountDetailFragment;
import com.netease.epay.sdk.pay.ui.PayBindAccountFragment;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayFragment;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class EpayPayFragPresenter implements PayFragment.IPayPresenter {
    PayFragment frag;
    private final SdkActivity activity;
    private String currentRetainDiscountMsg;

    public EpayPayFragPresenter(PayFragment frag) {
        this.frag = frag;
        // The cast needs the fragment's host activity to be an SdkActivity, or construction throws
        // ClassCastException.
        this.activity = (SdkActivity) frag.getActivity();
    }

    /**
     * 校验 pay id 是否命中本机号码
     */
    private void checkLocalPhone(PayTableShowConfig payTableShowConfig) {
        // type and id stay null when the chooser is neither a card nor balance, and also in the
        // excluded balance case. The nulls are passed to LocalPhoneChecker as they are.
        String type = null;
        String id = null;
        //优先检查支付方式
        if (PayData.nowPayChooser instanceof PayCard) {
            //卡支付
            id = ((PayCard) PayData.nowPayChooser).getBankQuickPayId();
            type = "quickpay";
        } else if (PayData.nowPayChooser instanceof BalanceInfo) {
            //余额支付
            if ((payTableShowConfig == null)
                    || (payTableShowConfig.realPayAmount == null || payTableShowConfig.prePayAmount == null)
                    || (payTableShowConfig.realPayAmount.compareTo(BigDecimal.ZERO) != 0 || payTableShowConfig.prePayAmount.compareTo(BigDecimal.ZERO) != 1)) {
                //标签中提示您将使用$$余额支付$$
                //除 realPayAmount 为零且优惠前金额大于零的情况外，都按余额校验
                type = "balance";
            }
        }

        new LocalPhoneChecker(activity).check(type, id);
    }

    @Override
    public void switchAccountClick() {
        //校验是否可以切换账户
        new QuerySwitchAccountPermit() {
            @Override
            protected void result(SwitchAccountPermit switchAccountPermit) {
                goSwitchAccount(switchAccountPermit, frag, activity);
            }

            @Override
            protected void switchAccountControllerResult(ControllerResult controllerResult) {
                // The base handling runs first, and then this one chooses between reopening the
                // paying screen and restoring the earlier selection.
                super.switchAccountControllerResult(controllerResult);
                if (controllerResult.isSuccess) {
                    PayingActivity.startActivity(activity);
                } else {
                    //切换失败时恢复原来选择的支付方式
                    if (activity instanceof PayingActivity) {
                        ((PayingActivity) activity).setPayingCardFromChosen();
                        ((PayingActivity) activity).showCurrentPayFragment();
                    }
                }
            }
        }.query(activity);
        // This is logged on every click, whatever the permit query returns.
        DATrackUtil.trackEvent("clickTransferAccount", "pay", "payInfo", null);
    }

    // 带营销（传入营销文案）则按带营销展示
    private void saveRetainDiscountMsg(PayTableShowConfig payTableShowConfig) {
        // When showDiscount is false, the field keeps its earlier value, which is null if no
        // discount has been saved yet.
        if (payTableShowConfig.showDiscount) {
            this.currentRetainDiscountMsg = payTableShowConfig.discountDesc;
        }
    }

    private void exitPay() {
        PayController payController = (PayController) ControllerRouter.getController("pay");
        // With no registered "pay" controller, closing does nothing. Otherwise the checks run in
        // order: bind-account screen, then finishing the activity for auto-pop, then a USER_ABORT
        // event.
        if (payController != null) {
            if (payController.bindAccount) {
                PayBindAccountFragment.showPayBindAccountFragment(activity);
            } else if (payController.shouldAutoPopCheckoutPage()) {
                activity.finish();
            } else {
                payController.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, activity));
            }
        }
    }

    @Override
    public void selectorClick() {
        PayChooserFragment.showPayChooserFragment(activity);
    }

    @Override
    public void discountClick() {
        // The short fragment first runs its own showTargetFragment on its view, and the detail
        // fragment is shown only from that callback.
        if (frag instanceof PayShortyFragment) {
            ((PayShortyFragment) frag).showTargetFragment(frag.getView(),
                    () -> LogicUtil.showFragmentInActivity(DiscountDetailFragment.getInstance(), activity));
        } else {
            LogicUtil.showFragmentInActivity(DiscountDetailFragment.getInstance(), activity);
        }
    }

    @Override
    public void closeClick() {
        // exitPay is passed to PayRetainHelper.check as the callback. The retain text is whatever
        // initView last saved.
        PayRetainHelper.check(activity, currentRetainDiscountMsg, this::exitPay);
    }

    @Override
    public void initView(View contentView) {
        PayTableShowConfigHelper.Params params = new PayTableShowConfigHelper.Params();
        params.activity = activity;
        // calculate fills params.config. The three steps below change that same object, so they
        // must run before frag.initView reads it.
        PayTableShowConfigHelper.calculate(params);

        checkLocalPhone(params.config);

        wrapSwitchAccountConfig(params.config);

        saveRetainDiscountMsg(params.config);

        frag.initView(contentView, params.config);
    }

    private void wrapSwitchAccountConfig(PayTableShowConfig config) {
        SwitchAccountPermit switchAccountPermit = PayData.switchAccountPermit;
        // With no permit, the entry is hidden, and canSwitchAccount keeps the value calculate gave
        // it. The tracking below reports that value.
        if (switchAccountPermit != null) {
            config.canSwitchAccount = switchAccountPermit.switchable;
            if (config.canSwitchAccount) {
                config.showSwitchAccount = true;
                // When the main account is the current bus account, only the arrow label is shown.
                // Otherwise the descriptive text is used.
                if (TextUtils.equals(PayData.mainAccountId, BaseData.getBus().accountId)) {
                    //展示“切换付款账户”
                    config.switchAccountDesc = null;
                    config.switchAccountArrowRes = R.string.epaysdk_switch_pay_account;
                } else {
                    //展示“普通转账标准，切换普通转账免费>”
                    config.switchAccountDesc = activity.getString(R.string.epaysdk_switch_account_desc);
                }
            } else {
                config.switchAccountDesc = switchAccountPermit.disableReason;
                //switchAccountDesc为空时不展示
                config.showSwitchAccount = !TextUtils.isEmpty(config.switchAccountDesc);
            }

            if (config.showSwitchAccount) {
                //根据当前com.netease.epay.sdk.base.bus.Bus.displayAccountId确定当前username
                String displayAccountId = BaseData.getBus().displayAccountId;
                config.currentAccount = displayAccountId.contains("@") ? displayAccountId : LogicUtil.formatPhoneNumber(displayAccountId);
            }
        } else {
            config.showSwitchAccount = false;
        }

        Map<String, String> values = new HashMap<>();
        // "1" means switching is allowed and "2" means it is not. This is sent on each initView.
        values.put("state", config.canSwitchAccount ? "1" : "2");
        DATrackUtil.trackEvent("transferGrayListVerify", "pay", "transferVerifyBefore", values);
    }

}
