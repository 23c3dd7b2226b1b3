/*
 * Works out what the payment summary table shows: order amount, discount, balance deduction,
 * prepay amount, real-pay amount, discount text and colour, and installment details. It reads
 * shared static state from PayData, BaseData and PrepayInfo and stores the result in a
 * PayTableShowConfig. Callers set Params.activity, call calculate, then read Params.config and
 * Params.realPay. calculate also writes back to shared state through PrepayInfo.selected and
 * PayData.prepayInfo.deductionAmount. When installment info is shown, it overrides the discount,
 * prepay and selector settings computed before it.
 */
package com.netease.epay.sdk.base_pay;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.Promotion;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.BankJifenDto;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.InstallmentInfo;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.base_pay.model.PrepayInfo;

import java.math.BigDecimal;

public class PayTableShowConfigHelper {

    public static void calculate(Params params) {
        // For an Ebank chooser, real pay is the full order amount, the promotion branch is
        // skipped, prepay is hidden and the selector stays visible.
        boolean isEbank = PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank;
        //命中的营销活动是否为免密支付额度优惠
        boolean isPasswordFreeLimit = false;
        //是否是随机立减
        boolean isRandom = false;
        //优惠描述
        String discountDesc = null;
        // A null originalAmount is treated as zero from here on, so every later comparison has a
        // value.
        BigDecimal orderAmount = BaseData.originalAmount;

        //优惠金额
        BigDecimal discountAmount = PayConstants.getDiscountAmount(false);
        //预付卡金额
        BigDecimal prePayAmount = new BigDecimal("0.00");
        if (orderAmount == null) {
            orderAmount = BigDecimal.ZERO;
        }
        //优惠金额大于订单金额
        if (discountAmount.compareTo(orderAmount) == 1) {
            discountAmount = new BigDecimal(orderAmount.toString());
        }
        //抵扣金额 = 订单金额 - 优惠金额
        BigDecimal deductionAmount = orderAmount.subtract(discountAmount);
        //抵扣金额小于等于0
        if (deductionAmount.compareTo(BigDecimal.ZERO) <= 0) {
            deductionAmount = new BigDecimal("0.00");
            PrepayInfo.selected = false;
        }
        //账户余额
        BigDecimal totalBalance = new BigDecimal("0.00");
        boolean isUseBalance = true;
        // new BigDecimal throws NumberFormatException if totalBalance is not numeric text.
        if (PayData.prepayInfo != null && !TextUtils.isEmpty(PayData.prepayInfo.totalBalance)) {
            totalBalance = new BigDecimal(PayData.prepayInfo.totalBalance);
        }
        //抵扣金额大于余额，取余额
        if (deductionAmount.compareTo(totalBalance) > 0) {
            deductionAmount = totalBalance;
        }

        //网商实付金额 = 订单金额 - 优惠金额 - 预付卡金额（暂时没有这个逻辑，暂时预付卡金额永远是0.00）
        params.realPay = PayConstants.getNewDiscountAmount(false).subtract(prePayAmount);
        if (isEbank) {
            params.realPay = new BigDecimal(orderAmount.toString());
        }
        //实付金额 -（选中余额 ？0 ：卡抵扣）
        if (deductionAmount.compareTo(BigDecimal.ZERO) == 1 && params.realPay.subtract(PrepayInfo.selected ? BigDecimal.ZERO : deductionAmount).compareTo(BigDecimal.ZERO) <= 0 && PayData.nowPayChooser instanceof Card) {
            deductionAmount = deductionAmount.subtract(new BigDecimal("0.01"));
        }
        //实付金额 <= 0
        if (params.realPay.compareTo(BigDecimal.ZERO) <= 0) {
            if (!(PayData.nowPayChooser instanceof Card)) {
                //实付金额 <= 0，支付方式不是卡支付，不显示支付方式选择控件
                isUseBalance = false;
            } else {
                params.realPay = new BigDecimal("0.01");
                if (discountAmount.compareTo(orderAmount) >= 0) {
                    discountAmount = new BigDecimal(orderAmount.toString()).subtract(params.realPay);
                }
                prePayAmount = orderAmount.subtract(params.realPay).subtract(discountAmount);
            }
        }
        if (PayData.prepayInfo != null) {
            PayData.prepayInfo.deductionAmount = deductionAmount.toString();
        }
        //是否走优惠逻辑
        boolean isUseDiscount = false;
        if (!isEbank && PayData.deduction != null && PayData.deduction.hasDeduction) {
            isUseDiscount = true;
        }
        if (isUseDiscount && PayData.deduction.promotionInfo != null && PayData.deduction.promotionInfo.promotions != null) {
            // A marked RANDOM promotion ends the loop and supplies its own message. Otherwise the
            // last marked promotion decides isPasswordFreeLimit.
            for (int i = 0; i < PayData.deduction.promotionInfo.promotions.size(); i++) {
                Promotion promotion = PayData.deduction.promotionInfo.promotions.get(i);
                if (promotion.isMark) {
                    if (TextUtils.equals(promotion.promotionType, "RANDOM")) {
                        isRandom = true;
                        discountDesc = promotion.showCouponMsg;
                        break;
                    }
                    //展示免密卡支付金额优惠
                    isPasswordFreeLimit = promotion.passwordFreePaymentLimit;
                }
            }
        }
        //优惠字体颜色
        int discountColor = params.activity.getResources().getColor(R.color.epaysdk_discount_color);
        boolean isDiscount;
        //手机号快捷立减
        if ((PayData.nowPayChooser instanceof PayCard) && ((PayCard) PayData.nowPayChooser).getJifen() != null && ((PayCard) PayData.nowPayChooser).getJifen().isUseable()) {
            BankJifenDto bankJifenDto = ((PayCard) PayData.nowPayChooser).getJifen();
            isDiscount = true;
            if (bankJifenDto.isMark) {
                discountDesc = bankJifenDto.getDeductionDesc();
            } else if (!isRandom && discountAmount.compareTo(BigDecimal.ZERO) != 1) {
                discountColor = params.activity.getResources().getColor(R.color.epaysdk_high_primary);
                discountDesc = bankJifenDto.getDeductionDesc();
            } else {
                discountDesc = isRandom ? LogicUtil.getStringByRes(R.string.epaysdk_pay_random_discount) : LogicUtil.getStringByRes(R.string.epaysdk_momey_discount, discountAmount.toString());
            }
        }
        //其他优惠方式
        else if (isUseDiscount) {
            isDiscount = true;
            if (isRandom) {
                if (TextUtils.isEmpty(discountDesc)) {
                    discountDesc = LogicUtil.getStringByRes(R.string.epaysdk_pay_random_discount);
                }
            } else if(isPasswordFreeLimit){
                discountDesc = LogicUtil.getStringByRes(R.string.epaysdk_passwd_free_pay_momey_discount, discountAmount.toString());
            }else{
                discountDesc = LogicUtil.getStringByRes(R.string.epaysdk_momey_discount, discountAmount.toString());
            }
        } else {
            isDiscount = false;
        }
        // Builds the display config from the locals above. The installment block below may
        // overwrite some of these fields.
        PayTableShowConfig payTableShowConfig = new PayTableShowConfig();
        payTableShowConfig.showDiscount = isDiscount;
        payTableShowConfig.discountColor = discountColor;
        payTableShowConfig.discountDesc = discountDesc;
        // The selector is hidden only when real pay is at or below zero for a non-card, non-Ebank
        // chooser.
        payTableShowConfig.showPaySelectorVisible = isUseBalance || isEbank;
        payTableShowConfig.showPrePay = PayData.prepayInfo != null && PayData.prepayInfo.isShowPrecard && !isEbank;
        // The order amount appears, presumably as the pre-discount figure, only when it is greater
        // than real pay.
        payTableShowConfig.showOrderAmount = orderAmount.compareTo(params.realPay) > 0;
        payTableShowConfig.realPayAmount = params.realPay;
        payTableShowConfig.orderAmount = orderAmount;
        payTableShowConfig.discountAmount = discountAmount;
        payTableShowConfig.prePayAmount = prePayAmount;
        payTableShowConfig.bankCardDesc = getCurrentSelectedPayment();
        if (PayData.nowPayChooser != null) {
            payTableShowConfig.ebankCardLabel = PayData.nowPayChooser.getLabel();
        }
        // Installment display replaces the selector, discount and prepay rows. A current coupon
        // sets real pay to the order minus the coupon. For example, order 100.00 with coupon 5.00
        // gives real pay 95.00 and shows the order amount.
        if (PayData.installmentInfo != null && PayData.installmentInfo.showInstallmentInfo()) {
            payTableShowConfig.showPaySelectorVisible = false;
            payTableShowConfig.showInstallmentInfo = true;
            payTableShowConfig.installmentInfo = PayData.installmentInfo.getInstallmentDec();
            payTableShowConfig.installmentDetail = PayData.installmentInfo.getInstallmentDetail();
            payTableShowConfig.agreementUrl = PayData.installmentInfo.aggrementInfo;
            payTableShowConfig.showDiscount = false;
            payTableShowConfig.showPrePay = false;
            InstallmentInfo.CouponInfo couponInfo = PayConstants.getInstallmentCouponInfo();
            if (couponInfo != null) {
                payTableShowConfig.showUnionDiscount = true;
                BigDecimal unionDiscountAmount = couponInfo.getDiscountAmount();
                payTableShowConfig.unionDiscountDesc = couponInfo.isRandom() ? LogicUtil.getStringByRes(R.string.epaysdk_pay_random_discount) : LogicUtil.getStringByRes(R.string.epaysdk_momey_discount, unionDiscountAmount.toString());
                payTableShowConfig.realPayAmount = orderAmount.subtract(unionDiscountAmount);
                payTableShowConfig.orderAmount = orderAmount;
                payTableShowConfig.showOrderAmount = orderAmount.compareTo(payTableShowConfig.realPayAmount) > 0;
            } else if (PayData.installmentInfo.couponInfos != null) {
                payTableShowConfig.showUnionDiscount = true;
                payTableShowConfig.unionDiscountDesc = LogicUtil.getStringByRes(R.string.epaysdk_momey_discount, "0.00");
                payTableShowConfig.realPayAmount = orderAmount;
                payTableShowConfig.orderAmount = orderAmount;
                payTableShowConfig.showOrderAmount = false;
            }
        }
        // Params.realPay keeps the value from the non-installment path, while config.realPayAmount
        // may hold the installment value.
        params.config = payTableShowConfig;
    }

    /**
     * Holder passed in and out of calculate. The caller sets activity, used for colour resources,
     * and calculate fills realPay and config.
     */
    public static class Params {
        public FragmentActivity activity;
        public BigDecimal realPay;
        public PayTableShowConfig config;
    }
    /***
     * @return 当前选中的支付银行卡信息
     */
    private static String getCurrentSelectedPayment() {
        // The text depends on the chooser type. A PayChooserImpl or null chooser falls back to the
        // balance or the first card. If no branch returns, the fallback below is used.
        if (PayData.nowPayChooser instanceof Card) {
            return Card.getBankCardDesp((Card) PayData.nowPayChooser);
        } else if (PayData.nowPayChooser instanceof BalanceInfo) {
            return BalanceInfo.getBalancePayingDesp();
        } else if (PayData.nowPayChooser instanceof PayChooserImpl || PayData.nowPayChooser == null) {
            //没有选中的卡也没有选中网商，则默认选中余额支付
            if ("NOT_ACTIVE".equals(BaseData.accountState) && BalanceInfo.compareTo(BaseData.orderAmount)) {
                return BalanceInfo.getBalancePayingDesp();
            } else if (Card.hasCards()) {//有卡可用，则默认使用第一张卡支付
                return Card.getBankCardDesp(Card.getSelectedCard(0));
            }
        } else if (PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank) {
            return PayData.nowPayChooser.getTitle();
        }
        // Reached for unmatched chooser types, and for a PayChooserImpl or null chooser with
        // neither fallback. It reports "EP1301_P" and returns an empty description.
        ExceptionUtil.uploadSentry("EP1301_P");
        return "";
    }
}
