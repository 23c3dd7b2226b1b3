/*
 * Routes a parsed scheme request to the matching wallet or payment flow. dispatch first writes the
 * request's cross id and invoke flag into static BaseData fields, applies the language when one is
 * given, and registers init params built from the request. This shared setup runs even when no
 * flow matches. dispatch then compares businessType against a fixed set of names and, for any
 * other type, tries the grouped dispatch methods in turn. Each grouped method starts at most one
 * flow with the caller's callback and returns whether it recognized the type.
 */
package com.netease.epay.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.scheme.SchemeInfo;

public class SchemeHandler {

    /**
     * Requires a non-null info, since its fields are read before any check. Returns true once a
     * flow has been started and false when businessType matches none of the names here or in the
     * grouped methods. A null businessType also gives false, because each comparison calls equals
     * on the literal.
     */
    public static boolean dispatch(Context context, EpayCallBack callBack, SchemeInfo info) {
        String orderId = info.orderId;
        // These static values are set before init and launch so that they are already in place
        // when a flow starts; they stay set even when the call returns false.
        BaseData.crosId = info.crosId;
        BaseData.invokeByEpay = info.invokeByEpay;
        //设置语言
        if (!TextUtils.isEmpty(info.language)) {
            // Only a non-empty language replaces the current setting; otherwise the language
            // already in effect is kept.
            Epay.setLanguage(info.language);
        }
        //设置UserInfo
        EpayInitParams epayInitParams = new EpayInitParams(info.toUserInfo(), info.appParam, info.platformSign);
        // Business params are attached to the same object before it is handed to initParams, so
        // the registered params already carry them.
        epayInitParams.setBizParamInfo(info.bizParamInfo);
        // Init runs before any launch below in this same call.
        EpayHelper.initParams(epayInitParams);

        // Example: "bindCard" is the sixth name checked here and opens add-card. "manageBankCard"
        // matches none of these six, so it falls through the grouped methods until
        // dispatchAccountManage returns true. The && chain stops at the first grouped method that
        // returns true, so at most one flow starts.
        if ("uePay".equals(info.businessType))
            Epay.universalPay(context, callBack, orderId, info.customServiceUrl);
        else if ("pay".equals(info.businessType))
            Epay.payWithExtras(context, callBack, orderId, null, false, false, false, true, null);
        else if ("passwordFreePay".equals(info.businessType))
            Epay.openPasswdFreePayRisk(context, callBack, info.amount);
        else if ("faceDetect".equals(info.businessType))
            EpayLauncher.startVerifyFace(context, callBack, info.uuid, null);
        else if ("usePasswdFreePay".equals(info.businessType))
            Epay.passwdFreePay(context, callBack, orderId);
        else if ("bindCard".equals(info.businessType))
            EpayLauncher.startAddCard(context, callBack, null, null, true);
        else if (!dispatchCashierPay(context, callBack, info)
                && !dispatchPasswordFreeSettings(context, callBack, info)
                && !dispatchBankCard(context, callBack, info)
                && !dispatchPasswordActions(context, callBack, info)
                && !dispatchAccountManage(context, callBack, info)
                && !dispatchWalletAction(context, callBack, info)) {
            // Reached only when every grouped method returned false, so no flow was started.
            return false;
        }
        return true;
    }

    /**
     * Handles mobile-number change and bank-card management, each through a fresh helper bound to
     * the callback; other types return false without starting anything.
     */
    public static boolean dispatchAccountManage(Context context, EpayCallBack callBack, SchemeInfo info) {
        if ("modifyMobile".equals(info.businessType)) {
            new EpayHelper(callBack).cbgRePhone(context);
        } else if ("manageBankCard".equals(info.businessType)) {
            new EpayHelper(callBack).manageBankCard(context);
        }else{
            return false;
        }
        return true;
    }

    /**
     * Adds a card for the bank given by info.bankId; only this one type name is recognized.
     */
    public static boolean dispatchBankCard(Context context, EpayCallBack callBack, SchemeInfo info) {
        if ("targetBankBindCard".equals(info.businessType)) {
            new EpayHelper(callBack).addCardWithBankId(context, info.bankId);
            return true;
        }
        return false;
    }

    /**
     * Covers wallet detail, deposit, withdraw and face verification with certNo and trueName;
     * deposit and withdraw go through OnlyForApp rather than EpayHelper.
     */
    public static boolean dispatchWalletAction(Context context, EpayCallBack callBack, SchemeInfo info) {
        if ("epayWallet".equals(info.businessType)) {
            new EpayHelper(callBack).manageAccountDetail(context);
        } else if ("epayCharge".equals(info.businessType)) {
            new OnlyForApp(callBack).deposit(context);
        } else if ("epayWithdraw".equals(info.businessType)) {
            new OnlyForApp(callBack).withdraw(context);
        } else if ("notIdentityFaceVerify".equals(info.businessType))
            new EpayHelper(callBack).verifyFace(context, info.certNo, info.trueName);
        else
            return false;
        return true;
    }

    /**
     * Covers password-free settings: opening only, opening together with payment of info.orderId,
     * changing the sequence or quota of the entry given by info.passwdFreePayId, and auto-renewal
     * for an order.
     */
    public static boolean dispatchPasswordFreeSettings(Context context, EpayCallBack callBack, SchemeInfo info) {
        if ("onlyOpenPasswordFree".equals(info.businessType)) {
            new EpayHelper(callBack).openPasswdFreePay(context);
        } else if ("openPasswordFreeAndPay".equals(info.businessType)) {
            new EpayHelper(callBack).passwdFreeOpenAndPay(context, info.orderId);
        } else if ("modifyPasswordFreeSequence".equals(info.businessType)) {
            new EpayHelper(callBack).setPasswdFreePaySequence(context, info.passwdFreePayId);
        } else if ("modifyPasswordFreeQuota".equals(info.businessType)) {
            new EpayHelper(callBack).setPasswdFreePayLimit(context, info.passwdFreePayId);
        } else if ("openAutoRenewal".equals(info.businessType)) {
            new EpayHelper(callBack).openAutoRenewal(context, info.orderId);
        } else
            return false;
        return true;
    }

    /**
     * Password flows are started directly through EpayLauncher with only the context and callback,
     * so no request field is read.
     */
    public static boolean dispatchPasswordActions(Context context, EpayCallBack callBack, SchemeInfo info) {
        if ("modifyPassword".equals(info.businessType))
            EpayLauncher.startModifyPwd(context, callBack);
        else if ("setPassword".equals(info.businessType))
            EpayLauncher.startSetPwd(context, callBack);
        else if ("forgetPassword".equals(info.businessType))
            EpayLauncher.startForgetPwd(context, callBack);
        else
            return false;
        return true;
    }

    /**
     * Covers cashier payments for info.orderId: by a chosen quick-pay card, by a newly bound card
     * of info.bankId, by online banking of info.bankId, by a bound account, or by a method switch.
     */
    public static boolean dispatchCashierPay(Context context, EpayCallBack callBack, SchemeInfo info) {
        if ("targetCardPay".equals(info.businessType)) {
            new EpayHelper(callBack).cashier_payQuickCard(context, info.orderId, info.quickPayID);
        } else if ("bindCardPay".equals(info.businessType)) {
            new EpayHelper(callBack).cashier_AddCard(context, info.orderId, 1, info.bankId);
        } else if ("eBankPay".equals(info.businessType)) {
            new EpayHelper(callBack).openH5OnLineBankPay(context, info.bankId, info.orderId);
        } else if ("cashier_bind_account".equals(info.businessType)) {
            new EpayHelper(callBack).bindAccountPay(context, info.orderId);
        } else if ("switchMethodPay".equals(info.businessType)) {
            new EpayHelper(callBack).switchMethodPay(context, info.orderId);
        } else
            return false;
        return true;
    }
}
