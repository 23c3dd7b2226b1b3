/*
 * Builds the JSONObject that each routed flow reads, through one helper that takes alternating
 * keys and values. Null values are left out, so callers may pass optional strings as null without
 * adding keys. Primitive arguments are boxed and so are always present. The methods only assemble
 * JSON, and each key must match what the receiving controller reads.
 */
package com.netease.epay.sdk.controller;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.core.SchemeParams;

import org.json.JSONObject;

/**
 * The route parameters of each flow, under the keys its controller reads.
 */
public class ControllerJsonBuilder {

    /**
     * Keys must be Strings, or the cast throws ClassCastException. For example, json("a", 1, "b",
     * null) yields {"a":1}, because the pair with the null value is skipped.
     */
    private static JSONObject json(Object... keyValues) {
        JSONObject json = new JSONObject();
        // The i + 1 < length bound stops before a trailing key that has no value, so with an odd
        // count the last key is dropped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // This check is why optional ids, such as a missing uuid, simply do not appear in the
            // output.
            if (keyValues[i + 1] != null) {
                LogicUtil.jsonPut(json, (String) keyValues[i], keyValues[i + 1]);
            }
        }
        return json;
    }

    /** Device registration: with its screen, and whether that screen stays behind the flow. */
    public static JSONObject getRegisterJson(boolean isNeedUI, boolean keepAlive) {
        // Both flags are booleans, so both keys are always present.
        return json("isNeedUI", isNeedUI, "keepAlive", keepAlive);
    }

    /**
     * A null quickPayId gives an empty object.
     */
    public static JSONObject getPayJson(String quickPayId) {
        return json("quickPayId", quickPayId);
    }

    /**
     * All flags and the int type are always present; quickPayId and extBody appear only when
     * non-null.
     */
    public static JSONObject getPayJson(String quickPayId, boolean noPinPay, boolean useFaceVerify, boolean showPayResult,
                                        boolean autoRenewal, String extBody, int type) {
        return json("quickPayId", quickPayId, "noPinPay", noPinPay, "useFaceVerify", useFaceVerify,
                "showPayResult", showPayResult, "autoRenewal", autoRenewal, "extBody", extBody, "type", type);
    }

    public static JSONObject getPayJson(String quickPayId, boolean noPinPay, boolean useFaceVerify, boolean showPayResult,
                                        boolean autoRenewal, String extBody, int type, String addCardExtBody) {
        // Builds the plain pay parameters, then sets forceToAddCardPay to true. A non-null
        // addCardExtBody replaces extBody, for example "x" over "y" leaves "x", while a null one
        // keeps the original.
        JSONObject json = getPayJson(quickPayId, noPinPay, useFaceVerify, showPayResult, autoRenewal, extBody, type);
        LogicUtil.jsonPut(json, "forceToAddCardPay", true);
        if (addCardExtBody != null) {
            LogicUtil.jsonPut(json, "extBody", addCardExtBody);
        }
        return json;
    }

    /** Pay of a scheme the wallet parsed (scan code, deep link). */
    public static JSONObject getPayJson(SchemeParams params) {
        // params must not be null; each getter is called once, and a getter that returns null
        // drops its key.
        return json("noPinPay", params.isPasswordFree(), "useFaceVerify", params.isNeedFaceVerify(),
                "showPayResult", params.isShowResult(), "autoRenewal", params.isAutoRenew(),
                "isScanPay", params.isScanPay(), "isAutoPay", params.isAutoPay(), "bizType", params.getBizType(),
                "redirectUrl", params.getRedirectUrl());
    }

    /**
     * Only the order id; a null id gives an empty object.
     */
    public static JSONObject getPasswdFreePayJson(String orderId) {
        return json("orderId", orderId);
    }

    /** Opening password-free pay for a risk case: the risk info travels as the controller's "a". */
    public static JSONObject getPasswdFreePayRiskJson(String riskInfo) {
        // A null riskInfo gives an empty object, with no "a" key.
        return json("a", riskInfo);
    }

    /**
     * Only the sequence id, left out when null.
     */
    public static JSONObject getSetPasswdFreePaySequenceJson(String passwdFreePayId) {
        return json("passwdFreePayId", passwdFreePayId);
    }

    public static JSONObject getSetAutoRenewalPaySequenceJson(String autoRenewalId) {
        return json("autoRenewalId", autoRenewalId);
    }

    public static JSONObject getOpenAutoRenewalJson(String signInfo) {
        return json("signInfo", signInfo);
    }

    public static JSONObject getDcepPayJson(String orderId) {
        return json("orderId", orderId);
    }

    /** The card flow of the given type (3 add a card, 4 upgrade, 5 identify, ...). */
    public static JSONObject getCardJson(boolean isNeedActivity, int type, String uuid) {
        // The key is spelled "UUID" here, while the finger, SMS and password builders write
        // "uuid"; each reader must use the spelling its builder writes.
        return json("isNeedActivity", isNeedActivity, "type", type, "UUID", uuid);
    }

    /**
     * isRuy is always present; the name and id number appear only when non-null.
     */
    public static JSONObject getCardJson(boolean isNeedActivity, int type, String realName, String idNumber, boolean isRuy) {
        return json("isNeedActivity", isNeedActivity, "type", type, "trueName", realName, "certNo", idNumber, "isRuy", isRuy);
    }

    public static JSONObject getAddCardCtrlJson(boolean isNeedActivity, int type, String uuid, String title, String finishBtnString) {
        // The finish button text goes under the key qvhua_finishBtnString.
        return json("isNeedActivity", isNeedActivity, "type", type, "UUID", uuid, "title", title,
                "qvhua_finishBtnString", finishBtnString);
    }

    /** Signing an old card again. */
    public static JSONObject getReSignCardJson(Object card) {
        // Always type 3 with an activity; a null card leaves out reSignCard.
        return json("isNeedActivity", true, "type", 3, "reSignCard", card);
    }

    public static JSONObject getBankScanJson(String name) {
        return json("name", name);
    }

    /**
     * Both values are primitives, so both keys are always present.
     */
    public static JSONObject getResetPwdJson(boolean isNeedActivity, int type) {
        return json("isNeedActivity", isNeedActivity, "type", type);
    }

    /**
     * Same as the two-argument form, plus scene when it is non-null.
     */
    public static JSONObject getResetPwdJson(boolean isNeedActivity, int type, String scene) {
        return json("isNeedActivity", isNeedActivity, "type", type, "scene", scene);
    }

    /**
     * forResult is always written, false included.
     */
    public static JSONObject getResetPwdJsonForResult(boolean isNeedActivity, int type, boolean forResult) {
        return json("isNeedActivity", isNeedActivity, "type", type, "forResult", forResult);
    }

    /**
     * ForgetPwdHasCards3SmsPresenter calls this with true, false, the card uuid and type 1.
     */
    public static JSONObject getSetPwdJson(boolean isNeedSetPwd, boolean isNeedActivity, String uuid, int type) {
        return json("isNeedSetPwd", isNeedSetPwd, "isNeedActivity", isNeedActivity, "UUID", uuid, "type", type);
    }

    public static JSONObject getCloseRiskJson(int type) {
        return json("type", type);
    }

    public static JSONObject getRsaJson(int type, String challengeType, String payMethod, CustomerDataBus bus) {
        // A null challengeType or payMethod is left out, while type is always present.
        JSONObject json = json("type", type, "challengeType", challengeType, "payMethod", payMethod);
        // The bus object itself is stored, which is what BaseController's constructor checks with
        // instanceof; a null bus leaves that controller on the global bus.
        if (bus != null) {
            LogicUtil.jsonPut(json, "customDataBus", bus);
        }
        return json;
    }

    /**
     * The face flow with its biz type and upper-case "UUID".
     */
    public static JSONObject getFaceJson(String bizType, String uuid) {
        return json("bizType", bizType, "UUID", uuid);
    }

    /**
     * Adds the card id and scene type to the face parameters when they are non-null.
     */
    public static JSONObject getFaceJson(String bizType, String uuid, String quickPayId, String sceneType) {
        return json("bizType", bizType, "UUID", uuid, "quickPayId", quickPayId, "sceneType", sceneType);
    }

    public static JSONObject getVerifyFaceJson(String bizParamInfo, String extBody) {
        // bizType is fixed to "verify"; the two strings are carried as given.
        return json("bizType", "verify", "bizParamInfo", bizParamInfo, "extBody", extBody);
    }

    /**
     * The key is the lower-case "uuid"; isCanSet is always present.
     */
    public static JSONObject getFingerJson(int type, boolean isCanSet, String uuid) {
        return json("type", type, "isCanSet", isCanSet, "uuid", uuid);
    }

    /**
     * isVoice is always present; the uuid and mobile appear only when non-null.
     */
    public static JSONObject getSMSJson(String uuid, String mobile, boolean isVoice) {
        return json("uuid", uuid, "mobile", mobile, "isVoice", isVoice);
    }

    /**
     * payFactor and type are ints and always present.
     */
    public static JSONObject getVerifyPwdJson(int payFactor, int type, String uuid) {
        return json("payFactor", payFactor, "type", type, "uuid", uuid);
    }

    /**
     * As above, plus bizType when it is non-null.
     */
    public static JSONObject getVerifyPwdJson(int payFactor, int type, String uuid, String bizType) {
        return json("payFactor", payFactor, "type", type, "uuid", uuid, "bizType", bizType);
    }

    /**
     * The api value picks the operation; the account id and password follow under their own keys.
     */
    public static JSONObject getUrsVerifyPwdJson(String accountId, String password) {
        return json("api", "ursVerifyPwd", "accountId", accountId, "password", password);
    }

    /**
     * Fixed api value for sending, with only the account id.
     */
    public static JSONObject getUrsVerifySendJson(String accountId) {
        return json("api", "ursSendSms", "accountId", accountId);
    }

    /**
     * Fixed api value for the code check, with the account id and the typed code.
     */
    public static JSONObject getUrsVerifySmsJson(String accountId, String smsCode) {
        return json("api", "ursVerifySms", "accountId", accountId, "smsCode", smsCode);
    }

    /**
     * The one flag, always present.
     */
    public static JSONObject getDepositWithdrawJson(boolean showWithDrawSuccessPage) {
        return json("showWithDrawSuccessPage", showWithDrawSuccessPage);
    }

    /**
     * cbgBalanceInfo is stored as the object passed and is left out when null.
     */
    public static JSONObject getDepositWithdrawJson(boolean showWithDrawSuccessPage, Object cbgBalanceInfo) {
        return json("showWithDrawSuccessPage", showWithDrawSuccessPage, "cbgBalanceInfo", cbgBalanceInfo);
    }

    /**
     * channel is an int and always present.
     */
    public static JSONObject getWalletJson(int channel) {
        return json("channel", channel);
    }

    /**
     * A null parameter string gives an empty object.
     */
    public static JSONObject getOpenH5Json(String h5ParamInfo) {
        return json("h5ParamInfo", h5ParamInfo);
    }

    /**
     * Each value appears only when non-null.
     */
    public static JSONObject getH5OnLineBankJson(String h5BankUrl, String bankId) {
        return json("h5BankUrl", h5BankUrl, "bankId", bankId);
    }
}
