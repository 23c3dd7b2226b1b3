/*
 * Holds the SDK's shared state as public static fields that any module reads and writes directly,
 * with no locking, so a value lasts until the process ends or something overwrites it. A few
 * accessors add fallbacks: the cros id and the account id fall back to values from the host's data
 * bus. The fingerprint is built on demand and cached. Event info is kept as JSON text and rebuilt
 * each time a key is added.
 */
package com.netease.epay.sdk.base.core;

import android.content.Context;
import android.text.TextUtils;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.model.H5cRoute;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.IdentityInfo;
import com.netease.epay.sdk.base.model.QueryIdentityInfo;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.brick.shareid.DevIdWrap;
import com.netease.epay.sdk.h5c.AbsWebTurbo;
import com.netease.epay.sdk.h5c.WebTurboConfig;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Process-wide state of the SDK: the host's data bus, what the host and server told it, and the
 * cashier's order data.
 */
public class BaseData {
    /**
     * Private and never reassigned here, so getBus always returns the instance made when the class
     * loads.
     */
    private static CustomerDataBus bus = new CustomerDataBus();

    public static String appId;
    public static String appChannel;
    public static String appType;
    /**
     * Defaults to Simplified Chinese until something sets another value.
     */
    public static String language = "zh-cn";
    public static String appNameFromSelf;
    public static String appVersionFromSelf;
    public static String appVersionCodeFromSelf;
    public static String networkType;
    public static String traceId;
    public static String firstLaunchSdkTime;
    public static String privacyPermissions;
    public static int screenOrientation;
    public static String payType;
    public static boolean invokeByH5;
    public static boolean invokeByEpay;
    public static String crosId;
    public static String deviceId;
    public static JSONObject payAdditionalInfo;
    public static String extraH5Data;
    public static Map<String, String> hostAppCookieMap;
    public static Map<String, Object> eventTrackingMap;
    public static String dataEventInfo;
    public static String bizScene;
    public static String couponScene;

    public static DemoteCfgData sCfgData;
    public static AppConfig appConfig;
    public static AbsWebTurbo h5cWebTurbo;
    public static WebTurboConfig h5cWebTurboConfig;
    public static List<H5cRoute> h5cRoutes;
    public static FrontConfigMap frontConfigMap;
    public static JSONObject riskInfo;
    public static JSONObject newFp;
    public static double lon1;
    public static double lat1;

    public static String userName;
    public static IdentityInfo identityInfo;
    public static QueryIdentityInfo queryIdentityInfo;
    public static boolean hasShortPwd;
    public static String accountMobile;
    public static String accountState;
    public static List<? extends IPayChooser> cardInfos;
    public static String supportBanksJsonEnCodes;
    public static String queryCardGuideUrl;
    public static List<SignAgreementInfo> passwdFreePayAgreements;
    public static boolean hasRejectFreePay;

    public static BigDecimal orderAmount;
    public static BigDecimal originalAmount;
    public static String amountDesc;
    public static Long orderCloseTime;
    public static Long serverTimestampWhenGetPayMethods;
    /**
     * Primitive, so it reads 0 before any pay-method query, unlike the nullable server timestamp
     * next to it.
     */
    public static long localTimestampWhenGetPayMethods;
    /**
     * The only flag here that starts out true.
     */
    public static boolean firstQueryCombinationEpayOrder = true;
    public static String onlineCustomerServiceUrl;
    public static String helpMainUrl;
    private static String servicePhone;
    private static String pk;

    public static CustomerDataBus getBus() {
        return bus;
    }

    /** Ends the SDK with a failure, back to the host. */
    public static void callExit(String code, String msg) {
        ExitUtil.failCallback(code, msg);
    }

    public static String getCrosId() {
        // A cros id set directly wins, and a null or empty one falls back to the bus's value.
        return TextUtils.isEmpty(crosId) ? bus.crosId : crosId;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static boolean isRealName() {
        // True if a user name is set or the identity info says identified; either one alone is
        // enough.
        return !TextUtils.isEmpty(userName) || (identityInfo != null && identityInfo.identified);
    }

    /** The account the SDK now works for: the one the server registered, else the host's. */
    public static String getCurrentAccountId() {
        // Example: with coreAccountId empty and accountId set, the result is accountId.
        return TextUtils.isEmpty(bus.coreAccountId) ? bus.accountId : bus.coreAccountId;
    }

    public static String getSerivcePhone() {
        return servicePhone;
    }

    public static void setServicePhone(String phone) {
        servicePhone = phone;
    }

    /** Public key the server handed out at device registration (encrypts fingerprint tokens). */
    public static String getPK() {
        return pk;
    }

    public static void setPK(String key) {
        pk = key;
    }

    /** Adds one key to the event info sent with the pay requests (a JSON object as text). */
    public static void setDataEventInfo(String key, String value) {
        JSONObject json;
        try {
            // A stored value that is not valid JSON is dropped and a new object is started, so
            // earlier keys are lost rather than the call failing.
            json = TextUtils.isEmpty(dataEventInfo) ? new JSONObject() : new JSONObject(dataEventInfo);
        } catch (Exception e) {
            json = new JSONObject();
        }
        LogicUtil.jsonPut(json, key, value);
        // Stored back as text, so each call parses and re-serializes the whole object.
        dataEventInfo = json.toString();
    }

    /**
     * The device fingerprint sent at registration: the shared device id and what the host app
     * says of itself. The collected object is kept in newFp unless only a fresh copy is wanted.
     */
    public static JSONObject getNewFp(Context context, boolean refresh) {
        // Returns the cached object itself, so a caller that changes it changes the cache; refresh
        // true always rebuilds.
        if (newFp != null && !refresh) {
            return newFp;
        }
        JSONObject fp = new JSONObject();
        // Reads or creates the persisted id, so the first call may write preferences; a null
        // context gives a null id.
        LogicUtil.jsonPut(fp, "deviceId", DevIdWrap.getUuidMd5V2(context));
        LogicUtil.jsonPut(fp, "appId", appId);
        LogicUtil.jsonPut(fp, "appVersion", appVersionFromSelf);
        LogicUtil.jsonPut(fp, "osVersion", android.os.Build.VERSION.RELEASE);
        LogicUtil.jsonPut(fp, "model", android.os.Build.MODEL);
        // Cached on every build, refresh included, so later calls without refresh return this
        // object.
        newFp = fp;
        return fp;
    }
}
