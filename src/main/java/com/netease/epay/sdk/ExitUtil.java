/*
 * Ends an SDK business flow and reports its result. Each success and fail entry point builds an
 * EpayEvent from the current CoreData.biz and passes it to clearAll. clearAll finishes activities,
 * resets the biz and then takes one of two paths. In wallet mode with a non-global error code it
 * only sends a refresh broadcast. Otherwise it reports the exit, tears down SDK state and hands
 * the event to the callback registered for that biz type. Callbacks live in a static map keyed by
 * biz type string, and each one is used once.
 */
package com.netease.epay.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.DataCollect;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.hybrid.outer.OuterHybrid;
import com.netease.epay.sdk.base.model.EpayBiz;
import com.netease.epay.sdk.base.util.CookieUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.h5c.AbsWebTurbo;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK退出相关工具类
 */

public class ExitUtil {
    /**
     * Holds at most one callback per biz type string; sendEvent removes an entry when it uses it.
     */
    private static final Map<String, EpayCallBack> callBackMap = new HashMap<String, EpayCallBack>(8);

    public static void clearAll(EpayEvent event) {
        FrameworkActivityManager.getInstance().popAndFinishAllActivityExceptKeeps();
        // Once the biz has been reset to ORIGINAL_BIZ, any later call in the same flow only
        // finishes activities and sends no second result.
        if(CoreData.biz == EpayBiz.ORIGINAL_BIZ) {
            return;
        }
        // Reset before the rest of the teardown, so the guard above turns any nested or repeated
        // exit into a no-op.
        CoreData.biz = EpayBiz.ORIGINAL_BIZ;
        // When the code is not a global exit code and the SDK is in wallet mode, only the refresh
        // broadcast is sent. The else branch's teardown and sendEvent are skipped, so no
        // registered callback fires on this path.
        if (!ErrorConstant.gobalExitErrorCodes.contains(event.code) && CoreData.isOnWalletMode) {
            try {
                LocalBroadcastManager localBroadcastManager =
                        LocalBroadcastManager.getInstance(null);
                if (localBroadcastManager != null) {
                    Intent intent = new Intent("epaysdk.wallet.refresh");
                    localBroadcastManager.sendBroadcast(intent);
                }
            } catch (Exception e) {
                // A failed broadcast is reported under this code and swallowed, so clearAll still
                // returns normally.
                ExceptionUtil.handleException(e, "EP1822");
            }
        } else {
            // Passes the extra H5 data on to the callback under key_epay_extraH5Data, creating a
            // bundle if the event has none.
            if (BaseData.extraH5Data != null) {
                if (event.bundle == null) {
                    event.bundle = new Bundle();
                }
                event.bundle.putString("key_epay_extraH5Data", BaseData.extraH5Data);
            }
            AbsWebTurbo h5cWebTurbo = BaseData.h5cWebTurbo;
            if(h5cWebTurbo != null){
                h5cWebTurbo.destroy();
            }
            // For biztype 1, writes back each saved host cookie with a non-null value, then
            // empties the map so a later exit cannot apply it again.
            if (event.biztype == 1) {
                if (BaseData.hostAppCookieMap != null && !BaseData.hostAppCookieMap.isEmpty()) {
                    for (Map.Entry<String, String> item : BaseData.hostAppCookieMap.entrySet()) {
                        if (item.getValue() != null) {
                            CookieUtil.setCookie(null, null, item.getKey(), item.getValue());
                        }
                    }
                    BaseData.hostAppCookieMap.clear();
                }
            }
            // Reporting runs before DataCollect.flush and before the controllers and callbacks are
            // cleared.
            reportWhenExit(event);
            DataCollect.flush();
            ControllerRouter.clearAllControllers();
            LogicUtil.finishPay();
            OuterHybrid.getInstance().clearCallBacks();
            EpayHelper.observeRequestPermissions(false, null);
            LogUtil.clearMsgLogging();
            ApiProxyManager.get().unRegisterAll();
            // The callback is invoked after the teardown steps above, so by then controllers,
            // hybrid callbacks and API proxies are already cleared.
            sendEvent(event);
            CookieUtil.clearH5cCookie();
        }
    }

    public static void clearCallBacks() {
        callBackMap.clear();
    }

    public static void failCallback(String code, String desp, Object obj) {
        EpayEvent event = new EpayEvent();
        event.biztype = CoreData.biz.type();
        event.apiScene = CoreData.biz.getApiScene();
        event.isSucc = false;
        event.code = code;
        event.desp = desp;
        event.obj = obj;
        ExitUtil.clearAll(event);
    }

    /**
     * A null callback is ignored, and registering again for the same biz type replaces the earlier
     * callback.
     */
    public synchronized static void registerCallBack(EpayBiz biz, EpayCallBack callBack) {
        if (callBack != null) {
            callBackMap.put(biz.getBizType(), callBack);
        }
    }

    private static void reportWhenAbnormalExit(EpayEvent event) {
        if (event == null) {
            return;
        }
        ExceptionUtil.uploadSentry("EP0101_P",
                String.format("errorCode: %s, errorMsg: %s", event.code, event.desp));
    }

    /**
     * Picks the report type: a successful event is reported as a success; code FC0000 is a user
     * exit; any other code, including null, is abnormal. Exceptions are caught here so reporting
     * cannot stop the teardown.
     */
    private static void reportWhenExit(EpayEvent event) {
        try {
            if (event.isSucc) {
                reportWhenSuccessExit();
            } else if (!TextUtils.equals(event.code, "FC0000")) {
                // 异常退出
                reportWhenAbnormalExit(event);
            } else {
                // 用户退出
                reportWhenUserExit(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the SDK version code, host app id and screen orientation at level 1.
     */
    private static void reportWhenSuccessExit() {
        SWBuilder builder = new SWBuilder();
        builder.action("NEPSuccessExit_release");
        builder.extra("sdkVerCode", String.valueOf(10425));
        builder.extra("hostPkg", BaseData.appId);
        builder.extra("screenOrientation", String.valueOf(BaseData.screenOrientation));
        builder.setLevel(1);
        PacManHelper.eat(builder.build());
    }

    /**
     * Same fields as the success report, plus the event's error code and description.
     */
    private static void reportWhenUserExit(EpayEvent event) {
        if (event == null) {
            return;
        }
        SWBuilder builder = new SWBuilder();
        builder.action("NEPUserExit_release");
        builder.errorCode(event.code);
        builder.errorDes(event.desp);
        builder.extra("sdkVerCode", String.valueOf(10425));
        builder.extra("hostPkg", BaseData.appId);
        builder.extra("screenOrientation", String.valueOf(BaseData.screenOrientation));
        builder.setLevel(1);
        PacManHelper.eat(builder.build());
    }

    /**
     * Removes the entry before calling it, so an exit started from inside the callback finds
     * nothing to call again. If no callback is registered for the biz type, the event is dropped.
     */
    private static void sendEvent(EpayEvent event) {
        String key = event.getBizType();
        EpayCallBack callBack = callBackMap.get(key);
        if (callBack != null) {
            callBackMap.remove(key);
            callBack.result(event);
        }
    }

    public static void successCallback() {
        successCallback(null);
    }

    /**
     * A null quickPayId is passed through unchanged, as the no-argument overload does.
     */
    public static void successCallback(String quickPayId) {
        EpayEvent event = new EpayEvent();
        event.biztype = CoreData.biz.type();
        event.apiScene = CoreData.biz.getApiScene();
        event.isSucc = true;
        event.quickPayId = quickPayId;
        ExitUtil.clearAll(event);
    }

    public static void successCallback(String quickPayId, Object obj) {
        EpayEvent event = new EpayEvent();
        event.biztype = CoreData.biz.type();
        event.apiScene = CoreData.biz.getApiScene();
        event.isSucc = true;
        event.quickPayId = quickPayId;
        event.obj = obj;
        ExitUtil.clearAll(event);
    }

    /**
     * Same as the three-argument overload, but leaves event.obj unset.
     */
    public static void failCallback(String code, String desp) {
        EpayEvent event = new EpayEvent();
        event.biztype = CoreData.biz.type();
        event.apiScene = CoreData.biz.getApiScene();
        event.isSucc = false;
        event.code = code;
        event.desp = desp;
        ExitUtil.clearAll(event);
    }

}
