/*
 * Each presenter is bound to one change-phone screen at construction. Subclasses check input with
 * validateParam and act in startOperation, and may turn input into a body by overriding
 * extractParam. Every request goes through httpRequest with the screen as host, and failures can
 * be shown with toastResponse.
 */
package com.netease.epay.sdk.rephone.presenter;

import android.text.TextUtils;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.rephone.ui.AbsChangePhoneActivity;

import org.json.JSONObject;

/**
 * The server side of one change-phone screen: checks the screen's input, builds the request and
 * runs it for the screen.
 */
public abstract class AbsPresenter<A extends AbsChangePhoneActivity> {
    /**
     * The screen this presenter serves; it hosts both the requests and the toasts.
     */
    protected A activity;

    public AbsPresenter(A activity) {
        this.activity = activity;
    }

    abstract boolean validateParam(String... params);

    JSONObject extractParam(String... params) {
        // The default body is JsonBuilder's plain output with no screen fields; subclasses add
        // their own.
        return new JsonBuilder().build();
    }

    public abstract void startOperation(String... params);

    protected <T> void httpRequest(String url, JSONObject params, NetCallback<T> callback) {
        // Every request of the flow passes through here with the screen as host, so overriding it
        // changes them all.
        HttpClient.startRequest(url, params, false, activity, callback);
    }

    /** Sends a verification code to the phone. */
    public void sendSms(String phone, NetCallback callback) {
        // The phone goes under "phoneNo". callback is a raw NetCallback, so the reply's data type
        // is not checked at compile time.
        JSONObject json = new JsonBuilder().build();
        LogicUtil.jsonPut(json, "phoneNo", phone);
        httpRequest("send_phone_auth_code.htm", json, callback);
    }

    protected void toastResponse(NewBaseResponse response) {
        // A null response, or one with an empty message, shows nothing.
        if (response != null && !TextUtils.isEmpty(response.retdesc)) {
            ToastUtil.show(activity, response.retdesc);
        }
    }
}
