/*
 * Runs one of three URS account operations for the accountId in the params, chosen by the api key:
 * password verification, SMS-code verification, or sending an SMS code. Each path checks its
 * required fields, registers the URS service provider with ApiProxyManager, and then calls the
 * service with a callback. The callback turns the outcome into a BaseEvent that carries a code, a
 * message and, after a successful login, the credential fields. deal hands the event to the base
 * class, then to the host callback or SDK exit, and finally finishes any attached activity. Any
 * api value other than the three constants gives FC1638.
 */
package com.netease.epaysdk.sac;

import internal.UrsErrorHandler;
import internal.UrsServiceProvider;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.api.IUrsService;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONObject;

public class UrsVerifyController extends BaseController {

    private String api;

    private static final String KEY_API = "api";
    private static final String API_VERIFY_PWD = "ursVerifyPwd";
    private static final String API_VERIFY_SMS = "ursVerifySms";
    private static final String API_SEND_SMS = "ursSendSms";

    private String accountId;
    private String password;
    private String smsCode;

    public UrsVerifyController(JSONObject jsonObject, ControllerCallback callback) {
        super(jsonObject, callback);
        // optString yields an empty string when the key is missing, so a missing api falls through
        // to the unsupported branch.
        api = jsonObject.optString(KEY_API);
        accountId = jsonObject.optString("accountId");
        password = jsonObject.optString("password");
        smsCode = jsonObject.optString("smsCode");
    }

    @Override
    public void start(final Context context) {
        super.start(context);
        if (API_VERIFY_PWD.equals(api)) {
            verifyPwd(context);
        } else if (API_VERIFY_SMS.equals(api)) {
            verifySms(context);
        } else if (API_SEND_SMS.equals(api)) {
            senUrsSms(context);
        } else {
            // The message carries the api value that was requested, to show what was not matched.
            BaseEvent baseEvent = new BaseEvent("FC1638", "内部API不支持：" + api);
            deal(baseEvent);
        }
    }

    private void senUrsSms(final Context context) {
        // Sending an SMS needs only the accountId.
        if (TextUtils.isEmpty(accountId)) {
            BaseEvent baseEvent = new BaseEvent("FC1639", "参数为空");
            deal(baseEvent);
            return;
        }
        // The provider is registered before each visit so that visit finds an implementation for
        // IUrsService.
        ApiProxyManager.get().register(IUrsService.class, UrsServiceProvider.get(context));
        ApiProxyManager.get().visit(IUrsService.class).sendSms(accountId, new IUrsService.Callback() {
            @Override
            public void onError(String errCode, Object content) {
                // The context is cast to FragmentActivity for the error handler, so these paths
                // expect to be started from one. Whatever the errCode, the result is FC1640.
                UrsErrorHandler.handle((FragmentActivity) context, String.valueOf(errCode), content);
                BaseEvent baseEvent = new BaseEvent("FC1640", "发送失败");
                deal(baseEvent);
            }

            @Override
            public void onLoginSuccess(UserCredentialsInternal userCredentialsInternal) {
            }

            @Override
            public void onSmsSuccess() {
                // A successful send returns 000000 with no payload.
                BaseEvent baseEvent = new BaseEvent("000000", "发送成功");
                deal(baseEvent);
            }
        });
    }

    private void verifyPwd(final Context context) {
        // Password verification needs both accountId and password; if either is empty the result
        // is FC1639.
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(password)) {
            BaseEvent baseEvent = new BaseEvent("FC1639", "参数为空");
            deal(baseEvent);
            return;
        }
        ApiProxyManager.get().register(IUrsService.class, UrsServiceProvider.get(context));
        ApiProxyManager.get().visit(IUrsService.class).loginVerify(false, accountId, password, new IUrsService.Callback() {
            @Override
            public void onError(String errCode, Object content) {
                UrsErrorHandler.handle((FragmentActivity) context, String.valueOf(errCode), content);
                // The URS error detail goes only to the error handler; the caller always receives
                // FC1640 with the same message.
                BaseEvent baseEvent = new BaseEvent("FC1640", "密码错误");
                deal(baseEvent);
            }

            @Override
            public void onLoginSuccess(UserCredentialsInternal userCredentialsInternal) {
                BaseEvent baseEvent = new BaseEvent("000000", "验证成功");
                // The credential fields are packed into a JSONObject, which deal later copies into
                // the result's otherParams.
                JSONObject jsonObject = new JSONObject();
                LogicUtil.jsonPut(jsonObject, "loginId", userCredentialsInternal.loginId);
                LogicUtil.jsonPut(jsonObject, "loginKey", userCredentialsInternal.loginKey);
                LogicUtil.jsonPut(jsonObject, "loginToken", userCredentialsInternal.loginToken);
                LogicUtil.jsonPut(jsonObject, "ssn", userCredentialsInternal.ssn);
                baseEvent.obj = jsonObject;
                deal(baseEvent);
            }

            @Override
            public void onSmsSuccess() {

            }
        });
    }

    private void verifySms(final Context context) {
        // SMS verification needs both accountId and smsCode.
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(smsCode)) {
            BaseEvent baseEvent = new BaseEvent("FC1639", "参数为空");
            deal(baseEvent);
            return;
        }
        ApiProxyManager.get().register(IUrsService.class, UrsServiceProvider.get(context));
        ApiProxyManager.get().visit(IUrsService.class).smsLoginVerify(accountId, smsCode, new IUrsService.Callback() {
            @Override
            public void onError(String errCode, Object content) {
                UrsErrorHandler.handle((FragmentActivity) context, String.valueOf(errCode), content);
                BaseEvent baseEvent = new BaseEvent("FC1640", "密码错误");
                deal(baseEvent);
            }

            @Override
            public void onLoginSuccess(UserCredentialsInternal userCredentialsInternal) {
                // SMS login returns loginId, loginToken and ssn, but not loginKey, unlike password
                // verification.
                JSONObject jsonObject = new JSONObject();
                LogicUtil.jsonPut(jsonObject, "loginId", userCredentialsInternal.loginId);
                LogicUtil.jsonPut(jsonObject, "loginToken", userCredentialsInternal.loginToken);
                LogicUtil.jsonPut(jsonObject, "ssn", userCredentialsInternal.ssn);
                BaseEvent baseEvent = new BaseEvent("000000", "验证成功");
                baseEvent.obj = jsonObject;
                deal(baseEvent);
            }

            @Override
            public void onSmsSuccess() {

            }
        });
    }

    @Override
    public void deal(BaseEvent baseEvent) {
        // The base class handles the event first, before it is returned or the SDK exits.
        super.deal(baseEvent);
        if (callback == null) {
            exitSDK(baseEvent);
        } else {
            // Only the code and message are carried over, plus obj when it is a JSONObject; any
            // other obj type is dropped.
            ControllerResult cr = new ControllerResult(baseEvent.code, baseEvent.msg);
            if (baseEvent.obj instanceof JSONObject) {
                cr.otherParams = (JSONObject) baseEvent.obj;
            }
            exitByCallBack(cr);
        }
        // After the result is delivered, the event's activity is finished if one is attached and
        // still open.
        if(baseEvent.activity != null && !baseEvent.activity.isFinishing()){
            baseEvent.activity.finish();
        }
    }
}
