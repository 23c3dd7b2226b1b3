/*
 * Static entry points for a payment SDK. The init and set methods write merchant, platform, user
 * and order data into static BaseData fields and the shared bus from BaseData.getBus(). Each
 * business method computes a check code with setOrderIdAndCheck, checkClientArgus or
 * checkPreAuthArgs, then calls launchSdk. launchSdk fills static app data, triggers SdkInit,
 * reports the launch and routes "register" with a ControllerCallback, which then routes the
 * business controller using result.activity. checkInitArgus stamps CoreData.lastActionTime, and
 * for six seconds afterwards most setters refuse to change state, so callers must set everything
 * before launching.
 */
package com.netease.epay.sdk.core;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.netease.epay.brick.dfs.DFSClient;
import com.netease.epay.brick.guard.NetworkUtils;
import com.netease.epay.sdk.ResponseParser;
import com.netease.epay.sdk.SdkInit;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.error.MappingErrorManager;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.regegate.RelegateManager;
import com.netease.epay.sdk.base.speed.SpeedManager;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SentryUploadUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.controller.RegisterCenter;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.h5c.H5cRouteUtil;
import com.netease.epay.sdk.model.BizType;

import epay.callback.AppParamChecker;
import epay.callback.ErrorMappingCallback;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Epay {

    /**
     * Registers DFSClient only when checkPrivacyPermissions reports a newly written record or the
     * host is a lite target app. The condition is evaluated left to right, so
     * checkPrivacyPermissions, which may write preferences, runs before the context null test.
     * Registration exceptions are printed and swallowed so that initSdkData continues.
     */
    private static void registerDfs(Context context) {
        if ((checkPrivacyPermissions(context) || AppUtils.isLiteTargetApp(context)) && context != null) {
            try {
                DFSClient.register((Application) context.getApplicationContext(), null);
            } catch (Exception e) {
                ExceptionUtil.printException(e, null);
            }
        }
    }

    /**
     * A null channel keeps the previous value, but an empty string is stored.
     */
    static void setAppChannel(String appChannel) {
        if (appChannel != null) {
            BaseData.appChannel = appChannel;
        }
    }

    /**
     * Stored without any check, so null replaces the previous type.
     */
    static void setAppType(String type) {
        BaseData.appType = type;
    }

    /**
     * Only the exact lowercase values "en-us" and "zh-cn" are accepted. Anything else, such as
     * "EN-US", leaves the previous language in place without reporting it.
     */
    static void setLanguage(String language) {
        if ("en-us".equals(language) || "zh-cn".equals(language)) {
            BaseData.language = language;
        }
    }

    /**
     * Rejected inside the throttle window so that a running flow keeps its session values. Only
     * the request time is checked; a null or empty request number is stored, and checkInitArgus
     * later replaces an empty orderPlatformId with appPlatformId.
     */
    static void initSession(String mercRequestNo, String mercRequestTime){
        if(isActionTooFrequent()){//限制运行时更新token
            ExceptionUtil.uploadSentry("EP1809_P");
            return;
        }
        if(TextUtils.isEmpty(mercRequestTime)){
            ExceptionUtil.uploadSentry("EP1810_P");
            LogUtil.e("EpayHelper.initSession(): params can not be null,otherwise other pay method will fail");
            return;
        }
        BaseData.getBus().orderPlatformId = mercRequestNo;
        BaseData.getBus().timeStamp = mercRequestTime;
    }

    /**
     * All three values must be non-empty. Otherwise none of them are written, so the bus never
     * holds a partial platform update.
     */
    static void initPlatform(String credential, String credentialExpireTime, String platformId) {
        if(isActionTooFrequent()){//限制运行时更新token
            ExceptionUtil.uploadSentry("EP1807_P");
            return;
        }
        if (!TextUtils.isEmpty(credential) && !TextUtils.isEmpty(platformId) && !TextUtils.isEmpty(credentialExpireTime)) {
            BaseData.getBus().appPlatformId = platformId;
            BaseData.getBus().platformSign = credential;
            BaseData.getBus().platformSignExpireTime = credentialExpireTime;
        } else {
            ExceptionUtil.uploadSentry("EP1808_P");
            LogUtil.e("EpayHelper.initPlatform(): params can not be null,otherwise other pay method will fail");
        }
    }

    /**
     * No throttle check here; the window is enforced inside initUserCredentials after the token
     * credential is built.
     */
    static void initUserByToken(String uid, String token, String accountType) {
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(accountType)) {
            initUserCredentials(UserCredentials.initWithToken(token,uid,accountType));
        } else {
            ExceptionUtil.uploadSentry("EP1804_P");
            LogUtil.e("EpayHelper.initUserByToken(): params can not be null,otherwise other pay method will fail");
        }
    }

    /**
     * The throttle is checked here and again in initUserCredentials, so a rejected cookie update
     * is reported under this method's own code.
     */
    static void initUserByCookie(String uid, String cookie) {
        if(isActionTooFrequent()){//限制运行时更新cookie
            ExceptionUtil.uploadSentry("EP1805_P");
            return;
        }
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(cookie)) {
            initUserCredentials(UserCredentials.initWithCookie(cookie, uid));
        } else {
            ExceptionUtil.uploadSentry("EP1806_P");
            LogUtil.e("EpayHelper.initUserByCookie(): params can not be null,otherwise other pay method will fail");
        }
    }

    /**
     * The null check comes before the throttle check, so a null argument is reported even inside
     * the window. What is stored is the result of intern(), not the passed object itself.
     */
    static void initUserCredentials(UserCredentials userCredentials) {
        if (userCredentials == null) {
            ExceptionUtil.uploadSentry("EP1802_P");
            LogUtil.e("EpayHelper.initUserCredentials(): params can not be null,otherwise other pay method will fail");
            return;
        }
        if (isActionTooFrequent()) {//限制运行时更新userCredentials
            // A stack trace from a fresh Throwable is attached to the upload so the report shows
            // which caller tried to replace credentials during a running flow.
            String stackMsg = Log.getStackTraceString(new Throwable());
            String customMsg = String.format("userMsg: %s, stackMsg:%s", userCredentials.toString(), stackMsg);
            ExceptionUtil.uploadSentry("EP1803_P", customMsg);
            return;
        }
        BaseData.getBus().userCredentials = userCredentials.intern();
    }

    /**
     * appParam is stored before the null check, so a null argument clears it. On non-null input,
     * appSign replaces platformSign, and the JSON fields overwrite values set by initSession and
     * initPlatform.
     */
    static void initAppParam(String appParam, String appSign) {
        if(isActionTooFrequent()){//限制运行时更新appParam
            ExceptionUtil.uploadSentry("EP1811_P");
            return;
        }
        BaseData.getBus().appParam = appParam;
        if (appParam != null) {
            BaseData.getBus().platformSign = appSign;
            try {
                // Only this constructor can throw JSONException. On malformed text, appParam and
                // platformSign are already updated but no other field changes.
                JSONObject data = new JSONObject(appParam);
                // optString returns an empty string for a missing key. For example,
                // {"platformId":"p1"} without appPlatformId sets appPlatformId to "", and the next
                // checkInitArgus returns -1.
                BaseData.getBus().orderPlatformId = data.optString("platformId");
                BaseData.getBus().orderId = data.optString("orderId");
                // originOrderId is kept equal to orderId, the same pairing setOrderIdAndCheck
                // uses.
                BaseData.getBus().originOrderId = BaseData.getBus().orderId;
                BaseData.getBus().appPlatformId = data.optString("appPlatformId");
                BaseData.getBus().timeStamp = data.optString("appPlatformTime");
                BaseData.getBus().platformSignExpireTime = data.optString("appPlatformSignExpireTime");

                String outerAccountId = data.optString("outerAccountId");
                String outerAccountType = data.optString("accountType");
                // Credentials are replaced only when both the outer account id and the type are
                // present; otherwise the earlier credentials stay.
                if (!TextUtils.isEmpty(outerAccountId) && !TextUtils.isEmpty(outerAccountType)) {
                    UserCredentialsInternal temp = new UserCredentialsInternal(UserCredentialsInternal.LoginType.getOutAccountType(outerAccountType));
                    temp.accountType = outerAccountType;
                    if (!TextUtils.isEmpty(outerAccountId)) {
                        temp.outerAccountId = outerAccountId;
                    }
                    BaseData.getBus().userCredentials = temp;
                }
            } catch (JSONException e) {
                ExceptionUtil.handleException(e, "EP1801_P");
            }
        } else {
            ExceptionUtil.uploadSentry("EP1832");
        }
    }

    /**
     * Both the throttle rejection and the empty-memo case leave the previous bizParamInfo without
     * any upload.
     */
    static void initBizParamInfo(String memo) {
        if(isActionTooFrequent()){//限制运行时更新bizParam
            return;
        }
        if (TextUtils.isEmpty(memo)) {
            LogUtil.i("EpayHelper.initBizParamInfo(): params are not set");
            return;
        }
        BaseData.getBus().bizParamInfo = memo;
    }

    /**
     * Business entry pattern: the check code is computed eagerly, before launchSdk runs, and the
     * anonymous callback routes the named controller with the activity delivered by the register
     * route. keepAlive is false.
     */
    static void setPasswdFreePaySequence(Context context, final EpayCallBack epayCallBack, final String passwordFreePaySequenceInfo) {
        launchSdk(context, epayCallBack, checkClientArgus(context), BizType.BIZ_SET_PASSWD_FREE_PAY_SEQUENCE, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("setPasswdFreePaySequence", result.activity, ControllerJsonBuilder.getSetPasswdFreePaySequenceJson(passwordFreePaySequenceInfo), null);
            }
        }, true, false);
    }

    static void openPasswdFreePayRisk(Context context, final EpayCallBack epayCallBack, final String riskInfo) {
        launchSdk(context, epayCallBack, checkClientArgus(context), BizType.BIZ_OPEN_PASSWD_FREE_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("openPasswdFreePay", result.activity, ControllerJsonBuilder.getPasswdFreePayRiskJson(riskInfo), null);
            }
        }, true, false);
    }

    /**
     * setOrderIdAndCheck stores a non-empty orderID on the bus before validating, unless the
     * throttle window is active.
     */
    static void passwdFreePay(Context context, final EpayCallBack epayCallBack, final String orderID) {
        launchSdk(context, epayCallBack, setOrderIdAndCheck(context, orderID), BizType.BIZ_PASSWD_FREE_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("passwdFreePay", result.activity, ControllerJsonBuilder.getPasswdFreePayJson(orderID), null);
            }
        }, true, false);
    }

    /**
     * The isOpenDefault flag is added to the same JSON passwdFreePay builds for the order.
     */
    static void passwdFreeOpenAndPay(Context context, final EpayCallBack epayCallBack, final String orderId, final boolean isOpenDefault) {
        launchSdk(context, epayCallBack, setOrderIdAndCheck(context, orderId), BizType.BIZ_PASSWD_FREE_OPEN_AND_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject json = ControllerJsonBuilder.getPasswdFreePayJson(orderId);
                LogicUtil.jsonPut(json, "isOpenDefault", isOpenDefault);
                ControllerRouter.route("passwdFreeOpenAndPay", result.activity, json, null);
            }
        }, true, false);
    }

    /**
     * Reuses the sequence JSON builder but routes to the "setPasswdFreePayLimit" controller.
     */
    static void setPasswdFreePayLimit(Context context, final EpayCallBack epayCallBack, final String passwordFreePaySequenceInfo) {
        launchSdk(context, epayCallBack, checkClientArgus(context), BizType.BIZ_SET_PASSWD_FREE_PAY_LIMIT, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("setPasswdFreePayLimit", result.activity, ControllerJsonBuilder.getSetPasswdFreePaySequenceJson(passwordFreePaySequenceInfo), null);
            }
        }, true, false);
    }

    static void setAutoRenewalPaySequence(Context context, final EpayCallBack epayCallBack, final String autoRenewalPaySequenceInfo) {
        launchSdk(context, epayCallBack, checkClientArgus(context), BizType.BIZ_SET_AUTO_RENEWAL_PAY_SEQUENCE, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("setAutoRenewalPaySequence", result.activity, ControllerJsonBuilder.getSetAutoRenewalPaySequenceJson(autoRenewalPaySequenceInfo), null);
            }
        }, true, false);
    }

    /**
     * signInfo is passed to setOrderIdAndCheck, so a non-empty signInfo is stored as orderId and
     * originOrderId.
     */
    static void openAutoRenewal(Context context, final EpayCallBack epayCallBack, final String signInfo) {
        launchSdk(context, epayCallBack, setOrderIdAndCheck(context, signInfo), BizType.BIZ_OPEN_AUTO_RENEWAL, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("openAutoRenewal", result.activity, ControllerJsonBuilder.getOpenAutoRenewalJson(signInfo), null);
            }
        }, true, false);
    }

    static void dcepPay(Context context, final EpayCallBack epayCallBack, final String orderId) {
        launchSdk(context, epayCallBack, setOrderIdAndCheck(context, orderId), BizType.BIZ_DCEP_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("dcepPay", result.activity, ControllerJsonBuilder.getDcepPayJson(orderId), null);
            }
        }, true, false);
    }

    /**
     * The quickPay flag makes redirectToH5cIfNeeded try the "pay.method.switch" page before the
     * native pay controller.
     */
    static void payWithBuilderDefaults(Context context, final EpayCallBack epayCallBack, String orderNum) {
        final SchemeParams.Builder builder = new SchemeParams.Builder();
        builder.setOrderId(orderNum);
        builder.setShowResult(true);
        builder.setQuickPay(true);

        payWithRequest(context, epayCallBack, builder.build());
    }

    /**
     * The autoRenew flag makes redirectToH5cIfNeeded try the "pay.account.bind" page before the
     * native pay controller.
     */
    static void payWithBuilderAltDefaults(Context context, final EpayCallBack epayCallBack, String orderNum) {
        final SchemeParams.Builder builder = new SchemeParams.Builder();
        builder.setOrderId(orderNum);
        builder.setShowResult(true);
        builder.setAutoRenew(true);

        payWithRequest(context, epayCallBack, builder.build());
    }

    /**
     * Delegates with type 0.
     */
    static void payWithExtras(Context context, final EpayCallBack epayCallBack, final String orderNum, final String outCardId, final boolean noPinPay,
                              final boolean useFaceVerify, final boolean showPayResult, final boolean autoRenewal, final String extBody) {
        payWithExtrasAndType(context,epayCallBack,orderNum,outCardId, noPinPay, useFaceVerify, showPayResult,
                autoRenewal, extBody, 0);
    }

    /**
     * Goes through prepareLoading, so keepAlive is false and showPayResult reaches only the pay
     * JSON.
     */
    static void payWithExtrasAndType(Context context, final EpayCallBack epayCallBack, final String orderNum, final String outCardId, final boolean noPinPay,
                              final boolean useFaceVerify, final boolean showPayResult, final boolean autoRenewal, final String extBody, final int type) {
        prepareLoading(context, epayCallBack, setOrderIdAndCheck(context, orderNum), BizType.BIZ_Epay, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("pay", result.activity, ControllerJsonBuilder.getPayJson(outCardId, noPinPay, useFaceVerify, showPayResult, autoRenewal, extBody, type), null);
            }
        }, true);
    }

    /**
     * Input rejected by isScanPay ends the pay at once. The callback, if any, gets a failed event
     * with code FC1007, and the SDK is never launched. Valid input marks payFrom as scan in
     * BaseData.payAdditionalInfo and is parsed into SchemeParams for payWithRequest.
     */
    static void payByScan(Context context, final EpayCallBack epayCallBack, String payInfo) {
        if (!LogicUtil.isScanPay(payInfo)) {
            if (epayCallBack != null) {
                LogicUtil.finishPay();
                EpayEvent event = new EpayEvent();
                event.biztype = 968;
                event.isSucc = false;
                event.code = "FC1007";
                event.desp = "参数非法";
                epayCallBack.result(event);
            } else {
                LogicUtil.finishPay();
            }
        } else {
            JSONObject scanJson = new JSONObject();
            LogicUtil.jsonPut(scanJson, "payFrom", "scan");
            BaseData.payAdditionalInfo = scanJson;
            SchemeParams params = SchemeParams.parseScheme(payInfo);
            payWithRequest(context, epayCallBack, params);
        }
    }

    /**
     * BaseData.invokeByH5 is set before launching and is not reset in this class. The custom
     * service URL is added to the pay JSON for "universalPay".
     */
    static void universalPay(Context context, final EpayCallBack epayCallBack, final String orderNum, final String customServiceUrl) {
        BaseData.invokeByH5 = true;
        launchSdk(context, epayCallBack, setOrderIdAndCheck(context, orderNum), BizType.BIZ_UNIVERSALPAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject json = ControllerJsonBuilder.getPayJson(orderNum);
                LogicUtil.jsonPut(json, "customServiceUrl", customServiceUrl);
                ControllerRouter.route("universalPay", result.activity, json, null);

            }
        }, true, false);
    }

    /**
     * outCardId is passed to checkPreAuthArgs, which stores it as the order id when payType is
     * valid. It is also the argument of the pay JSON sent to "universalPay".
     */
    static void preAuthPay(Context context, final String outCardId, final EpayCallBack epayCallBack) {
        prepareLoading(context, epayCallBack, checkPreAuthArgs(context, outCardId), BizType.BIZ_PREAUTHPAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("universalPay", result.activity, ControllerJsonBuilder.getPayJson(outCardId), null);
            }
        }, true);
    }

    /**
     * The opId is sent in a fresh JSON object as the only parameter of the "autopay" route.
     */
    static void autoPay(Context context, final EpayCallBack epayCallBack, final String opId) {
        prepareLoading(context, epayCallBack, checkClientArgus(context), BizType.BIZ_AUTO_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject json = new JSONObject();
                LogicUtil.jsonPut(json, "opId", opId);
                ControllerRouter.route("autopay", result.activity, json, null);
            }
        }, true);
    }

    /**
     * One "dw" route serves both directions; isWithdraw selects which one inside the JSON.
     */
    static void withdraw(Context context, final EpayCallBack epayCallBack, final boolean isWithdraw) {
        prepareLoading(context, epayCallBack, checkClientArgus(context), BizType.BIZ_WITHDRAW, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("dw", result.activity, ControllerJsonBuilder.getDepositWithdrawJson(isWithdraw), null);
            }
        }, true);
    }

    //人脸识别
    static void verifyFace(Context context, final EpayCallBack epayCallBack, final String bizParamInfo, final String extBody) {
        launchSdk(context, epayCallBack, checkClientArgus(context), BizType.BIZ_VERIFY_FACE, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("face", result.activity, ControllerJsonBuilder.getVerifyFaceJson(bizParamInfo, extBody), null);
            }
        }, true, false);
    }

    //自定义h5
    static void openH5(Context context, final EpayCallBack epayCallBack,final String h5ParamInfo) {
        prepareLoading(context, epayCallBack, checkClientArgus(context), BizType.BIZ_OPEN_H5, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("h5router", result.activity, ControllerJsonBuilder.getOpenH5Json(h5ParamInfo), null);
            }
        }, true);
    }

    //支持网银
    static void openH5OnlineBank(Context context, final EpayCallBack epayCallBack,final String bankCode,final String orderId) {
        // This is the one business entry that passes keepAlive true. The order id goes to the bus
        // through setOrderIdAndCheck, while the route JSON gets null and the bank code.
        launchSdk(context, epayCallBack, setOrderIdAndCheck(context, orderId), BizType.BIZ_Epay, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("h5onlinebank", result.activity, ControllerJsonBuilder.getH5OnLineBankJson(null,bankCode), null);
            }
        }, true,true);
    }

    //新增卡
    static void addCardPay(Context context, final EpayCallBack epayCallBack, final String orderNum, final boolean noPinPay,
                           final boolean useFaceVerify, final int type, final String extBody) {
        // The pay JSON gets a null card id and false for showPayResult and autoRenewal, plus the
        // type and extBody.
        prepareLoading(context, epayCallBack, setOrderIdAndCheck(context, orderNum), BizType.BIZ_ADD_CARD_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("pay", result.activity, ControllerJsonBuilder.getPayJson(null, noPinPay, useFaceVerify, false, false, null, type, extBody), null);
            }
        }, true);
    }

    //境外支付
    static void abroadPay(Context context, final String orderNum, final EpayCallBack epayCallBack) {
        prepareLoading(context, epayCallBack, setOrderIdAndCheck(context, orderNum), BizType.BIZ_ABROADPAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("abroadPay", result.activity, ControllerJsonBuilder.getPayJson(orderNum), null);
            }
        }, true);
    }

    /**
     * Same biz and route as openPasswdFreePayRisk, but the JSON holds only the isOpenDefault flag.
     */
    static void openPasswdFreePayWithDefault(Context context, final EpayCallBack epayCallBack, final boolean isOpenDefault){
        launchSdk(context, epayCallBack, checkClientArgus(context), BizType.BIZ_OPEN_PASSWD_FREE_PAY, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                JSONObject json = new JSONObject();
                LogicUtil.jsonPut(json, "isOpenDefault", isOpenDefault);
                ControllerRouter.route("openPasswdFreePay", result.activity,json, null);
            }
        }, true, false);
    }

    //音乐实名
    static void musicRealName(Context context, final EpayCallBack epayCallBack){
        // The controller is routed with null parameters.
        launchSdk(context, epayCallBack, checkClientArgus(context), BizType.BIZ_MUSIC_REALNAME, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("musicRealName", result.activity, null, null);
            }
        }, true, false);
    }

    //h5c
    static void routeUniversalH5c(Context context, final EpayCallBack epayCallBack, final String h5cScene, JSONObject callingParams) {
        // The biz is chosen from the scene before launch, but the URL is resolved only after
        // registration, because H5cRouteUtil needs result.activity. An empty URL ends the flow
        // through finishWithInvalidBiz with code FC1503.
        EpayBiz biz = BizType.getUniversalType(h5cScene);
        prepareLoading(context, epayCallBack, checkClientArgus(context), biz, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                String url = H5cRouteUtil.getH5cUrl(result.activity, h5cScene);
                // 兜底
                if (TextUtils.isEmpty(url)) {
                    ExceptionUtil.uploadSentry("EP5C18");
                    finishWithInvalidBiz(epayCallBack, biz);
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                LogicUtil.jsonPut(jsonObject, "h5cUrl", url);
                // A non-null callingParams is changed in place: h5cScene is added to the caller's
                // own object.
                JSONObject callingJsonObj = callingParams != null ? callingParams : new JSONObject();
                LogicUtil.jsonPut(callingJsonObj, "h5cScene", h5cScene);
                LogicUtil.jsonPut(jsonObject, "callingParam", callingJsonObj);
                ControllerRouter.route("h5c", result.activity, jsonObject, null);
            }
        }, true);

    }

    static void openUpAccount(Context context, final EpayCallBack epayCallBack) {
        launchSdk(context, epayCallBack, checkClientArgus(context), BizType.BIZ_OPEN_UP_ACCOUNT, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                ControllerRouter.route("openUpAccount", result.activity, null, null);
            }
        }, true, false);
    }

    /**
     * The order id comes from params. The H5c redirect is decided inside the callback, after
     * registration, so it can use result.activity.
     */
    private static void payWithRequest(Context context, final EpayCallBack epayCallBack, final SchemeParams params) {
        prepareLoading(context, epayCallBack, setOrderIdAndCheck(context, params.getOrderId()), BizType.BIZ_Epay, new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult result) {
                if (redirectToH5cIfNeeded(result.activity, params)) {
                    return;
                }
                ControllerRouter.route("pay", result.activity, params.toPayJson(), null);
            }
        }, true);
    }

    /**
     * autoRenew takes priority over quickPay. If both are set and the bind page has no demote URL,
     * false is returned without trying the switch page. A true result means the pay route must be
     * skipped.
     */
    static boolean redirectToH5cIfNeeded(Context activity, SchemeParams params) {
        if (params.isAutoRenew()) {
            String target2UrlDemote = H5cRouteUtil.getDemoteH5cUrl("pay.account.bind");
            if (!TextUtils.isEmpty(target2UrlDemote)) {
                routeToH5c(activity, params, "pay.account.bind", target2UrlDemote);
                return true;
            }
            return false;
        } else if (params.isQuickPay()) {
            String target3UrlDemote = H5cRouteUtil.getDemoteH5cUrl("pay.method.switch");
            if (!TextUtils.isEmpty(target3UrlDemote)) {
                routeToH5c(activity, params, "pay.method.switch", target3UrlDemote);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The order id is appended as an encoded query parameter, so "x?a=1" with order "o1" becomes
     * "x?a=1&orderId=o1". The scene goes into callingParam for the h5c controller.
     */
    static void routeToH5c(Context activity, SchemeParams params, String h5cScene, String h5cUrl) {
        // 在降级url后追加orderId
        JSONObject jsonObject = new JSONObject();

        Uri.Builder uriBuilder = Uri.parse(h5cUrl).buildUpon();
        uriBuilder.appendQueryParameter("orderId", params.getOrderId());
        LogicUtil.jsonPut(jsonObject, "h5cUrl", uriBuilder.build().toString());

        JSONObject callingParamJson = new JSONObject();
        LogicUtil.jsonPut(callingParamJson, "h5cScene", h5cScene);
        LogicUtil.jsonPut(jsonObject, "callingParam", callingParamJson);

        ControllerRouter.route("h5c", activity, jsonObject, null);
    }

    /**
     * Inside the throttle window the order id is not stored and the attempt is uploaded with a
     * stack trace. checkClientArgus still runs, and by the same window it returns -2 unless ctx is
     * null, which gives -1.
     */
    static int setOrderIdAndCheck(Context ctx, String orderId) {
        if (!isActionTooFrequent()) {
            if (!TextUtils.isEmpty(orderId)) {
                BaseData.getBus().orderId = orderId;
                BaseData.getBus().originOrderId = orderId;
            }
        } else {
            String stackMsg = Log.getStackTraceString(new Throwable());
            String customMsg = String.format("orderId: %s, stackMsg:%s", orderId, stackMsg);
            ExceptionUtil.uploadSentry("EP1829", customMsg);
        }
        return checkClientArgus(ctx);
    }

    /**
     * 1、参数检查
     * 2、初始化数据
     * 3、初始化模块
     */
    static void prepareLoading(Context ctx, final EpayCallBack epayCallBack, int checkResult, EpayBiz biz, ControllerCallback callback, boolean checkWithAlert) {
        // Same as launchSdk with keepAlive false.
        launchSdk(ctx, epayCallBack, checkResult, biz, callback, checkWithAlert, false);
    }

    /**
     * Returns -1 without touching the order id or the throttle stamp when payType in appParam
     * fails the check. BaseData.payType is set to preAuth only after the check passes.
     */
    private static int checkPreAuthArgs(Context ctx, String orderId) {
        //校验appParam中payType参数
        if (!AppParamChecker.isValidPayType(BaseData.getBus().appParam)) {
            LogUtil.e("appParam中payType参数不合法，请检查");
            return -1;
        }
        BaseData.payType = "preAuth";
        return setOrderIdAndCheck(ctx, orderId);
    }

    /**
     * A null context returns -1 before checkInitArgus, so the throttle timestamp is not renewed.
     */
    static int checkClientArgus(Context ctx) {
        if (ctx == null) {
            LogUtil.e("ctx is null");
            return -1;
        }
        return checkInitArgus();
    }

    /**
     * Returns -2 when throttled, -1 when required bus data is missing, and 1 when ready. The
     * timestamp is stamped before validation, so even a failed call opens a new window. For
     * example, after a -1 at time 0, a setter called at 2000 ms is rejected because 2000 is less
     * than 6000.
     */
    static int checkInitArgus() {
        if (isActionTooFrequent()) {
            ExceptionUtil.uploadSentry("EP1812_P");
            LogUtil.e("last pay action has not finished,or action too frequent");
            return -2;
        }
        //设置action时间
        CoreData.lastActionTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(BaseData.getBus().timeStamp) || TextUtils.isEmpty(BaseData.getBus().appPlatformId)) {
            ExceptionUtil.uploadSentry("EP1813_P");
            LogUtil.e("one of the string args(timeStamp,orderPlatformId,appNam e,appVersion,appPlatformId) is null");
            return -1;
        }
        // An empty orderPlatformId falls back to appPlatformId, which passed the check above.
        if (TextUtils.isEmpty(BaseData.getBus().orderPlatformId)) {
            BaseData.getBus().orderPlatformId = BaseData.getBus().appPlatformId;
        }
        // Credentials must exist and pass their own validateData. Token, cookie and outer-account
        // credentials all pass through here.
        if (BaseData.getBus().userCredentials == null || !BaseData.getBus().userCredentials.validateData()) {
            ExceptionUtil.uploadSentry("EP1814_P");
            LogUtil.e("ID(TOKEN) or COOKIE(COOKIE TYPE) or OUTER ACCOUNT ID is null");
            return -1;
        }
        return 1;
    }

    /**
     * abs treats a clock that moved backwards as recent too. A gap of exactly 6000 ms is no longer
     * considered too frequent.
     */
    static boolean isActionTooFrequent() {
        return Math.abs(System.currentTimeMillis() - CoreData.lastActionTime) < 6000;
    }

    /**
     * CoreData.biz is reset to ORIGINAL_BIZ and the failure event built only when a callback
     * exists. finishPay runs in both branches.
     */
    static void finishWithInvalidBiz(EpayCallBack callback, EpayBiz biz) {
        if (callback != null) {
            CoreData.biz = EpayBiz.ORIGINAL_BIZ;
            LogicUtil.finishPay();
            EpayEvent event = new EpayEvent();
            event.biztype = biz.type();
            event.apiScene = biz.getApiScene();
            event.isSucc = false;
            event.code = "FC1503";
            event.desp = "无效的业务场景";

            callback.result(event);
        } else {
            LogicUtil.finishPay();
        }
    }

    /**
     * Only -2 stops the launch, and it does so silently, without invoking epayCallBack. Any other
     * code, including -1, still initializes, registers and is recorded in reportLaunch. The user
     * callback is wrapped in ErrorMappingCallback before it reaches SdkInit.
     */
    static void launchSdk(final Context context, final EpayCallBack epayCallBack, int checkResult, EpayBiz biz, ControllerCallback ctrlCallBack, boolean checkWithAlert, boolean keepAlive) {
        if (checkResult == -2) {
            ExceptionUtil.uploadSentry("EP1815_P");
            return;
        }
        //初始化数据
        if (context != null) {
            initSdkData(context);
        }

        //初始化模块
        new SdkInit.Builder().setBiz(biz).setCallBack(new ErrorMappingCallback(epayCallBack))
                .setCtrlManifest(RegisterCenter.getEpaySdkCtrlList())
                .setResponseParser(new ResponseParser())
                .build().trigger(context);

        reportLaunch(biz, checkResult);

        JSONObject registerJson = ControllerJsonBuilder.getRegisterJson(checkWithAlert, keepAlive);
        JSONObject jsonObject = registerJson;
        // The current bus object is embedded in the register JSON, so the values set before launch
        // travel with registration.
        LogicUtil.jsonPut(jsonObject, "customDataBus", BaseData.getBus());
        // ctrlCallBack is handed to the register route. The business callbacks rely on it for
        // result.activity.
        ControllerRouter.route("register", context, jsonObject, ctrlCallBack);
    }

    /**
     * 初始化静态数据
     */
    private static void initSdkData(final Context context) {
        // traceId is generated once and kept in the static field for later launches in the same
        // process.
        if (TextUtils.isEmpty(BaseData.traceId)) {
            BaseData.traceId = UUID.randomUUID().toString();
        }
        BaseData.appId = context.getPackageName();
        BaseData.appNameFromSelf = AppUtils.getApplicationName(context);
        BaseData.appVersionFromSelf = AppUtils.getAppVersionName(context);
        BaseData.appVersionCodeFromSelf = String.valueOf(AppUtils.getAppVersionCode(context));
        BaseData.networkType = NetworkUtils.getNetworkState(context);
        RelegateManager.ins.loadCryptoStrategy(context);
        SpeedManager.getInstance().onSdkAPIStart();
        MappingErrorManager.getInstance().startLoadFromDisk(context);

        registerDfs(context);

        // The first-launch time is written to preferences only when none is stored, so later
        // launches keep the original value.
        BaseData.firstLaunchSdkTime = SharedPreferencesUtil.readString(context, "epaysdk_first_launch_sdk", "");
        if (TextUtils.isEmpty(BaseData.firstLaunchSdkTime)) {
            BaseData.firstLaunchSdkTime = String.valueOf(System.currentTimeMillis());
            SharedPreferencesUtil.writeString(context, "epaysdk_first_launch_sdk", BaseData.firstLaunchSdkTime);
        }

        // The upload utility is initialized last, after the app and version fields it may read are
        // set.
        SentryUploadUtil.init(context);
    }

    /**
     * Emits one launch record through PacManHelper on each launch that passed the -2 gate.
     * isCanceled holds the raw check code as text, such as "1" or "-1".
     */
    private static void reportLaunch(EpayBiz biz, int checkResult){

        SWBuilder builder = new SWBuilder();
        builder.action("NEPLaunch_release");
        builder.errorCode("FC0016");
        builder.extra("sdkVerCode", String.valueOf(10425));
        builder.extra("hostPkg", BaseData.appId);
        builder.extra("screenOrientation", String.valueOf(BaseData.screenOrientation));
        builder.extra("isCanceled", String.valueOf(checkResult));
        builder.setLevel(1);

        PacManHelper.eat(builder.build());

        Log.i(LogUtil.defaultTag, String.valueOf(10425));


    }

    /**
     * Returns true only when neither the static field nor preferences hold a record. In that case
     * it builds one from the app version, a fixed text and the current time, stores it, and
     * returns true. Later calls in the process see the non-empty static field and return false, so
     * this route to DFS registration happens once per install.
     */
    private static boolean checkPrivacyPermissions(final Context context) {
        if (TextUtils.isEmpty(BaseData.privacyPermissions)) {
            BaseData.privacyPermissions = SharedPreferencesUtil.readString(context, "epaysdk_privacy_permissions", "");
            if (TextUtils.isEmpty(BaseData.privacyPermissions)) {
                BaseData.privacyPermissions = BaseData.appVersionFromSelf + ":android7.12.11:" + System.currentTimeMillis();
                SharedPreferencesUtil.writeString(context, "epaysdk_privacy_permissions", BaseData.privacyPermissions);
                return true;
            }
        }
        return false;
    }
}
