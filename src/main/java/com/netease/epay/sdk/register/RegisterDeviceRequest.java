/*
 * Sends one register request per execute, built from the bus and the flags set beforehand. The
 * chained setters only store values; execute reads them when it builds the body, so they must be
 * called first. A reply with a session id is copied field by field onto the bus, and route data
 * onto BaseData, before onRegisterSuccess. A reply without one, or a server refusal, goes to
 * onRegisterFail.
 */
package com.netease.epay.sdk.register;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.shareid.DevIdWrap;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.model.RegisterData;

import org.json.JSONObject;

/**
 * Registers the device and the user for this call: the server answers with the session the
 * later requests run in (and the key slices of its encryption), which go onto the data bus.
 */
public class RegisterDeviceRequest {

    /**
     * The caller's hook for the outcome. Both the empty-session case and the server's refusal
     * arrive at onRegisterFail.
     */
    public interface RegisterCallback {
        void onRegisterSuccess();

        void onRegisterFail(NewBaseResponse response);
    }

    private final Context context;
    private final CustomerDataBus bus;
    private final RegisterCallback callback;
    /**
     * Sent as "isMustCookie" on every request. The three-argument constructor sets it to false.
     */
    private final boolean mustCookie;
    /**
     * Passed as the last argument of HttpClient.startRequest; true unless setNeedLoading changes
     * it.
     */
    private boolean needLoading = true;
    /**
     * reRegister and reRegisterSalt go into the body only together, and only when reRegister is
     * true.
     */
    private boolean reRegister;
    private String reRegisterSalt;
    /**
     * Sent as "epayToken" only when not empty.
     */
    private String epayToken;

    public RegisterDeviceRequest(Context context, CustomerDataBus bus, RegisterCallback callback) {
        this(context, bus, callback, false);
    }

    public RegisterDeviceRequest(Context context, CustomerDataBus bus, RegisterCallback callback, boolean mustCookie) {
        this.context = context;
        this.bus = bus;
        this.callback = callback;
        this.mustCookie = mustCookie;
    }

    /**
     * Returns this so calls can be chained before execute.
     */
    public RegisterDeviceRequest setNeedLoading(boolean needLoading) {
        this.needLoading = needLoading;
        return this;
    }

    /** Registers again after the account changed; the salt proves the earlier session. */
    public RegisterDeviceRequest setReRegister(boolean reRegister, String salt) {
        this.reRegister = reRegister;
        this.reRegisterSalt = salt;
        return this;
    }

    public RegisterDeviceRequest setEpayToken(String epayToken) {
        this.epayToken = epayToken;
        return this;
    }

    public void execute() {
        // BaseData.deviceId is written before the body is built, on every execute, whether the
        // request later succeeds or not.
        BaseData.deviceId = DevIdWrap.getUuidMd5V2(context);
        // The body starts from the bus's data, and the flags below are added on top.
        JSONObject json = new JsonBuilder().bus(bus).addNoSession().addBizType().build();
        LogicUtil.jsonPut(json, "isMustCookie", mustCookie);
        if (reRegister) {
            LogicUtil.jsonPut(json, "reRegister", true);
            LogicUtil.jsonPut(json, "reRegisterSalt", reRegisterSalt);
        }
        if (!TextUtils.isEmpty(epayToken)) {
            LogicUtil.jsonPut(json, "epayToken", epayToken);
        }
        // Only a FragmentActivity context is handed to HttpClient as the host. For example, an
        // application context gives null.
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;
        HttpClient.startRequest("register_device.htm", json, false, activity, new NetCallback<RegisterData>() {
            @Override
            public void success(FragmentActivity activity, RegisterData data) {
                // A reply without a session id is treated as a failure with code FC0004 and leaves
                // the bus untouched.
                if (data == null || TextUtils.isEmpty(data.sessionId)) {
                    callback.onRegisterFail(new NewBaseResponse("FC0004", "服务器返回数据有误"));
                    return;
                }
                bus.sessionId = data.sessionId;
                bus.coreAccountId = data.coreAccountId;
                // accountId is overwritten only when the reply has one, so an empty value keeps
                // the bus's earlier id. Most other fields are written even when null.
                if (!TextUtils.isEmpty(data.accountId)) {
                    bus.accountId = data.accountId;
                }
                bus.displayAccountId = data.displayAccountId;
                bus.ssid = data.ssid;
                bus.epayCookie = data.epayCookie;
                bus.epayCookieExpTimeStamp = data.epayCookieTimeout;
                bus.useLiteParam = data.useLiteParam;
                // crosId follows the same rule as accountId: an empty reply value keeps the
                // earlier one.
                if (!TextUtils.isEmpty(data.crosId)) {
                    bus.crosId = data.crosId;
                }
                // All six key slices are set together, and only when the reply carries the factor
                // object; otherwise the earlier slices stay.
                if (data.shortPwdEncodeFactor != null) {
                    bus.wordStart = data.shortPwdEncodeFactor.wordStart;
                    bus.wordEnd = data.shortPwdEncodeFactor.wordEnd;
                    bus.mStart = data.shortPwdEncodeFactor.mStart;
                    bus.mEnd = data.shortPwdEncodeFactor.mEnd;
                    bus.nStart = data.shortPwdEncodeFactor.nStart;
                    bus.nEnd = data.shortPwdEncodeFactor.nEnd;
                }
                // The global routes are replaced only when the reply has them.
                if (data.h5cRoutes != null) {
                    BaseData.h5cRoutes = data.h5cRoutes;
                }
                // Called after every field is written, so the caller's next request already runs
                // in the new session.
                callback.onRegisterSuccess();
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                callback.onRegisterFail(response);
            }
        }, needLoading);
    }
}
