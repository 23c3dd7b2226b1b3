/*
 * Builds the JSON body that SDK requests share. The builder methods only set flags and the bizType
 * value. build() reads the merchant and session data from the given CustomerDataBus, or from the
 * router's top bus when none was set. It then adds the credentials and a device block, and appends
 * bizType last when asked to. build(request) copies the caller's own fields on top of that common
 * body, and every call makes a new JSONObject, so one builder can be built more than once.
 */
package com.netease.epay.sdk.model;

import android.text.TextUtils;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The common body of an SDK request: who asks (platform, user credentials, session), for which
 * order, from which device; then the request's own fields.
 */
public class JsonBuilder {
    /**
     * Source of the order and session fields; when null, build() falls back to
     * ControllerRouter.getTopBus() at build time.
     */
    private CustomerDataBus bus;
    /**
     * When true, build() leaves sessionId out even if the bus has one.
     */
    private boolean noSession;
    /**
     * bizType is written only when this is set and bizType is non-null, so a null value from
     * either setter leaves the key out.
     */
    private boolean withBizType;
    private String bizType;

    public JsonBuilder bus(CustomerDataBus bus) {
        this.bus = bus;
        return this;
    }

    /** Without the session id (calls made before or outside a registered session). */
    public JsonBuilder addNoSession() {
        noSession = true;
        return this;
    }

    /** With the business the call runs for. */
    public JsonBuilder addBizType() {
        return addBizType(false);
    }

    /** With the business; a call from the forgotten-password flow names that flow. */
    public JsonBuilder addBizType(boolean isFromForgetPwd) {
        withBizType = true;
        // The value is read from CoreData.biz when this is called, not in build(); a later
        // addBizType or setBizType call replaces it.
        bizType = CoreData.biz.getEpayNetReqVal(isFromForgetPwd);
        return this;
    }

    public JsonBuilder setBizType(String bizType) {
        withBizType = true;
        this.bizType = bizType;
        return this;
    }

    public String getBizType() {
        return bizType;
    }

    public JSONObject build() {
        CustomerDataBus b = bus != null ? bus : ControllerRouter.getTopBus();
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "platformId", b.appPlatformId);
        LogicUtil.jsonPut(json, "orderPlatformId", b.orderPlatformId);
        LogicUtil.jsonPut(json, "timeStamp", b.timeStamp);
        LogicUtil.jsonPut(json, "platformSign", b.platformSign);
        LogicUtil.jsonPut(json, "platformSignExpireTime", b.platformSignExpireTime);
        LogicUtil.jsonPut(json, "orderId", b.orderId);
        LogicUtil.jsonPut(json, "bizParamInfo", b.bizParamInfo);
        LogicUtil.jsonPut(json, "appParam", b.appParam);
        // sessionId is sent only when allowed and non-empty; an empty string on the bus counts as
        // no session.
        if (!noSession && !TextUtils.isEmpty(b.sessionId)) {
            LogicUtil.jsonPut(json, "sessionId", b.sessionId);
        }
        // credentials() returns null when the bus has no credentials, and that null is what goes
        // to jsonPut as the value.
        LogicUtil.jsonPut(json, "userCredentials", credentials(b.userCredentials));
        LogicUtil.jsonPut(json, "useLiteParam", b.useLiteParam);
        // Device fields come from the static BaseData, not from the bus, so they are the same for
        // every request.
        JSONObject device = new JSONObject();
        LogicUtil.jsonPut(device, "deviceId", BaseData.deviceId);
        LogicUtil.jsonPut(device, "appId", BaseData.appId);
        LogicUtil.jsonPut(device, "appVersion", BaseData.appVersionFromSelf);
        LogicUtil.jsonPut(device, "networkType", BaseData.networkType);
        LogicUtil.jsonPut(device, "sdkVersion", "android7.12.11");
        LogicUtil.jsonPut(json, "deviceInfo", device);
        if (withBizType && bizType != null) {
            LogicUtil.jsonPut(json, "bizType", bizType);
        }
        return json;
    }

    /** The common body with the request's own fields added. */
    public JSONObject build(JSONObject request) {
        JSONObject json = build();
        if (request != null) {
            // Request keys are put after the common fields, so a request key with the same name as
            // a common one is written last; a null request gives just the common body.
            Iterator<String> keys = request.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                LogicUtil.jsonPut(json, key, request.opt(key));
            }
        }
        return json;
    }

    private static JSONObject credentials(UserCredentialsInternal c) {
        if (c == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        LogicUtil.jsonPut(json, "loginType", c.getLoginType().name());
        LogicUtil.jsonPut(json, "loginId", c.loginId);
        LogicUtil.jsonPut(json, "loginToken", c.loginToken);
        LogicUtil.jsonPut(json, "loginKey", c.loginKey);
        LogicUtil.jsonPut(json, "cookie", c.cookie);
        LogicUtil.jsonPut(json, "cookieType", c.cookieType);
        LogicUtil.jsonPut(json, "accountType", c.accountType);
        LogicUtil.jsonPut(json, "outerAccountId", c.outerAccountId);
        return json;
    }
}
