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

    private static RequestPermissionsObserver permissionsObserver;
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
        Epay.initPlatform(sign, timestamp, platformId);
    }

    public static void initSession(String sessionId, String timestamp) {
        Epay.initSession(sessionId, timestamp);
    }

    public static void initBizParamInfo(String bizParamInfo) {
        Epay.initBizParamInfo(bizParamInfo);
    }

    public static void observeRequestPermissions(boolean observe, RequestPermissionsObserver observer) {
        permissionsObserver = observe ? observer : null;
    }

    public static RequestPermissionsObserver getRequestPermissionsObserver() {
        return permissionsObserver;
    }

    /** Universal pay of an order the host's server placed. */
    public static void uePay(Activity activity, String orderId, String customServiceUrl, EpayCallBack callBack) {
        Epay.universalPay(activity, callBack, orderId, customServiceUrl);
    }

    /** Pays an order in the cashier. */
    public void pay(Activity activity, String orderId, int type) {
        Epay.payWithExtrasAndType(activity, callBack, orderId, null, false, false, false, false, null, type);
    }

    /** Pays an order on the paying screen straight away, as a union pay would. */
    public void fakeUnionPay(Context context, String orderId) {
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
}
