/*
 * Front door for the host app. The static init* methods forward process-wide settings to Epay, and
 * configureScreenOrientation writes BaseData directly. Each instance is bound to one EpayCallBack
 * and starts a flow in one of two ways. It either delegates straight to Epay or EpayLauncher, or
 * it runs Epay.prepareLoading or launchSdk first. In the second case, the ControllerCallback it
 * passes routes a named controller, with a JSON argument, on the activity that step produced. The
 * permission observer is a single static slot shared by all instances.
 */
package com.netease.epay.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.BizType;

import org.json.JSONObject;

/**
 * The SDK's entry for the host app: the init* statics set the user, platform and session the
 * calls run for; an instance runs one business flow and reports its result to its callback.
 */
public class EpayHelper {

    /** Told when the SDK asks the user for permissions, while observed. */
    public interface RequestPermissionsObserver {
        void onRequestPermissions(String[] permissions);
    }

    /**
     * This slot is process-wide and shared by every instance, so only one observer is held at a
     * time and the latest observeRequestPermissions call wins.
     */
    private static RequestPermissionsObserver permissionsObserver;
    /**
     * Fixed per instance: every flow this instance starts reports to it, so two flows started on
     * one helper share one callback.
     */
    private final EpayCallBack callBack;

    public EpayHelper(EpayCallBack callBack) {
        this.callBack = callBack;
    }

    /** Orientation of the host screen (Activity.getRequestedOrientation()); SDK screens follow it. */
    public static void configureScreenOrientation(int orientation) {
        BaseData.screenOrientation = orientation;
    }

    public static void initUser(UserCredentials credentials) {
        Epay.initUserCredentials(credentials);
    }

    public static void initPlatform(String platformId, String timestamp, String sign) {
        // The argument order differs from this method's own: sign comes first, then timestamp,
        // then platformId.
        Epay.initPlatform(sign, timestamp, platformId);
    }

    public static void initSession(String sessionId, String timestamp) {
        Epay.initSession(sessionId, timestamp);
    }

    public static void initBizParamInfo(String bizParamInfo) {
        Epay.initBizParamInfo(bizParamInfo);
    }

    public static void observeRequestPermissions(boolean observe, RequestPermissionsObserver observer) {
        // Passing observe=false clears the slot whatever observer is given; passing true with a
        // null observer also leaves it empty.
        permissionsObserver = observe ? observer : null;
    }

    public static RequestPermissionsObserver getRequestPermissionsObserver() {
        return permissionsObserver;
    }

    /** Universal pay of an order the host's server placed. */
    public static void uePay(Activity activity, String orderId, String customServiceUrl, EpayCallBack callBack) {
        // This method is static and takes its own callback, so it runs without an EpayHelper
        // instance.
        Epay.universalPay(activity, callBack, orderId, customServiceUrl);
    }

    /** Pays an order in the cashier. */
    public void pay(Activity activity, String orderId, int type) {
        // Only orderId and type are passed on; the other extras are left null or false.
        Epay.payWithExtrasAndType(activity, callBack, orderId, null, false, false, false, false, null, type);
    }

    /** Pays an order on the paying screen straight away, as a union pay would. */
    public void fakeUnionPay(Context context, String orderId) {
        // setOrderIdAndCheck stores and checks the order id before loading. Once loading calls
        // back, the pay controller is routed on the activity loading produced, with the pay JSON
        // for this order marked isFakeUnion.
        Epay.prepareLoading(context, callBack, Epay.setOrderIdAndCheck(context, orderId), BizType.BIZ_Epay, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject json = ControllerJsonBuilder.getPayJson(orderId);
                LogicUtil.jsonPut(json, "isFakeUnion", true);
                ControllerRouter.route("pay", result.activity, json, null);
            }
        }, true);
    }

    public void passwdFreePay(Context context, String orderId) {
        Epay.passwdFreePay(context, callBack, orderId);
    }

    public void openPasswdFreePay(Context context) {
        Epay.openPasswdFreePayWithDefault(context, callBack, false);
    }

    public void addCard(Context context, boolean isRuy, String realName) {
        EpayLauncher.startAddCard(context, callBack, realName, null, isRuy);
    }

    /** The user, the app's params and sign, and the business info of a scheme call. */
    public static void initParams(EpayInitParams params) {
        // Credentials are applied only when given, so a user set by an earlier initUser call stays
        // in place. The app params, sign and business info are always passed, even when null;
        // bizParamInfo is null unless setBizParamInfo was called.
        if (params.userCredentials != null) {
            Epay.initUserCredentials(params.userCredentials);
        }
        Epay.initAppParam(params.appParam, params.platformSign);
        Epay.initBizParamInfo(params.bizParamInfo);
    }

    /** Changes the wallet's mobile, on the CBG entrance page. */
    public void cbgRePhone(Context context) {
        // This flow uses launchSdk rather than prepareLoading. On callback, the modifyPhone
        // controller gets a JSON holding only cbgCustom=true.
        Epay.launchSdk(context, callBack, Epay.checkClientArgus(context), BizType.BIZ_MODIFY_PHONE, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject json = new JSONObject();
                LogicUtil.jsonPut(json, "cbgCustom", true);
                ControllerRouter.route("modifyPhone", result.activity, json, null);
            }
        }, true, false);
    }

    /** The wallet's card list. */
    public void manageBankCard(Context context) {
        EpayLauncher.startWalletMode2(context, callBack);
    }

    /** Adds a card of this bank only. */
    public void addCardWithBankId(Context context, String bankId) {
        Epay.prepareLoading(context, callBack, Epay.checkClientArgus(context), BizType.BIZ_ADD_CARD, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                // The card JSON is built with fixed arguments and then given the bankId, so the
                // bank choice travels with the card flow's input.
                JSONObject json = ControllerJsonBuilder.getCardJson(false, 3, null, null, false);
                LogicUtil.jsonPut(json, "bankId", bankId);
                ControllerRouter.route("card", result.activity, json, null);
            }
        }, true);
    }

    /** The wallet's account (balance) page. */
    public void manageAccountDetail(Context context) {
        EpayLauncher.startWalletDirect(context, callBack);
    }

    public void verifyFace(Context context, String certNo, String trueName) {
        EpayLauncher.startVerifyFace(context, callBack, trueName, certNo);
    }

    public void passwdFreeOpenAndPay(Context context, String orderId) {
        Epay.passwdFreeOpenAndPay(context, callBack, orderId, false);
    }

    public void setPasswdFreePaySequence(Context context, String passwdFreePayId) {
        Epay.setPasswdFreePaySequence(context, callBack, passwdFreePayId);
    }

    public void setPasswdFreePayLimit(Context context, String passwdFreePayId) {
        Epay.setPasswdFreePayLimit(context, callBack, passwdFreePayId);
    }

    public void openAutoRenewal(Context context, String orderId) {
        Epay.openAutoRenewal(context, callBack, orderId);
    }

    /** Pays the order with this bound card. */
    public void cashier_payQuickCard(Context context, String orderId, String quickPayId) {
        Epay.payWithExtras(context, callBack, orderId, quickPayId, false, false, false, false, null);
    }

    /** Pays the order with a new card (of this bank, when given). */
    public void cashier_AddCard(Context context, String orderId, int type, String bankId) {
        // The pay JSON is built without an order id because cashierPay sets the order through
        // setOrderIdAndCheck; bankId is added on top.
        JSONObject json = ControllerJsonBuilder.getPayJson(null, false, false, false, false, null, type, null);
        LogicUtil.jsonPut(json, "bankId", bankId);
        cashierPay(context, orderId, BizType.BIZ_ADD_CARD_PAY, json);
    }

    public void openH5OnLineBankPay(Context context, String bankId, String orderId) {
        Epay.openH5OnlineBank(context, callBack, bankId, orderId);
    }

    /** Pays the order after binding the account. */
    public void bindAccountPay(Context context, String orderId) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "bindAccount", true);
        cashierPay(context, orderId, BizType.BIZ_Epay, json);
    }

    /** Pays the order from the chooser of pay methods. */
    public void switchMethodPay(Context context, String orderId) {
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "switchMethodPay", true);
        cashierPay(context, orderId, BizType.BIZ_Epay, json);
    }

    /**
     * Shared path of the cashier variants: it checks and stores the order, runs the loading step
     * for biz, then routes "pay" with the caller's JSON. The callback captures the JSON and reads
     * it only when loading finishes, so changes made to it before then are seen.
     */
    private void cashierPay(Context context, String orderId, com.netease.epay.sdk.base.model.EpayBiz biz, JSONObject json) {
        Epay.prepareLoading(context, callBack, Epay.setOrderIdAndCheck(context, orderId), biz, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("pay", result.activity, json, null);
            }
        }, true);
    }
}
