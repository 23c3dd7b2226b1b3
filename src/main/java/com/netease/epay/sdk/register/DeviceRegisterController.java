/*
 * Runs SDK device registration in one of two ways, chosen by the isNeedUI flag read in the
 * constructor. With UI, it launches the transparent RegisterActivity, which sends the request and
 * reports back through deal. Without UI, it sends the registration request directly from the
 * caller's context, and requestCallback ends the flow. Both success paths end in exitByCallBack;
 * only the UI path also closes an activity.
 */
package com.netease.epay.sdk.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.epay.sdk.Constants;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register sdk
 */
public class DeviceRegisterController extends BaseController {

    //是否展示UI
    private boolean needUi;
    //是否检测cookie
    private boolean mustCookie;
    //是否展示loading
    private boolean needLoading;
    private String reRegisterSalt;
    private String epayToken;

    public DeviceRegisterController(JSONObject params, ControllerCallback callback) throws JSONException {
        super(params, callback);

        // getBoolean throws JSONException when "isNeedUI" is missing, so that key is required; the
        // rest fall back to defaults (mustCookie false, needLoading true, and empty strings for
        // the salt and token).
        needUi = params.getBoolean("isNeedUI");
        mustCookie = params.optBoolean("isMustCookie", false);
        needLoading = params.optBoolean("isNeedLoading", true);

        reRegisterSalt = params.optString("reRegisterSalt");
        epayToken = params.optString("epayToken");
    }

    @Override
    public void deal(BaseEvent event) {

        // Success reports the result first, then finishes the activity if it is still alive. A
        // failed event, including the user-abort event sent from RegisterActivity's back press,
        // goes to the global exit callback, and this method leaves the activity open.
        if (event.isSuccess){
            exitByCallBack(new ControllerResult(event.code, event.msg, null, event.activity));
            if (event.activity != null && !event.activity.isFinishing()) {
                // RESULT_OK is set only when the host is the payment app and the activity is
                // RegisterActivity, matching the startActivityForResult launch in start.
                if (AppUtils.isEpayApp(event.activity) && event.activity instanceof RegisterActivity)
                    event.activity.setResult(Activity.RESULT_OK);
                event.activity.finish();
            }
        }else{
            Constants.EXIT_CALLBACK.callback(event.code, event.msg);
        }
    }

    @Override
    public void start(Context context) {
        if (needUi) {
            Intent intent = new Intent(context, RegisterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //携带cookie标志和是否需要显示loading
            intent.putExtra("isMustCookie", mustCookie);
            intent.putExtra("isNeedLoading", needLoading);

            //检查宿主是否是支付器，如果是，就用startActivityForResult启动RegisterActivity
            if (context instanceof Activity && AppUtils.isEpayApp(context)) {
                LogUtil.v("start RegisterActivity ForResult");
                ((Activity)context).startActivityForResult(intent, 9999);
            } else {
                // Android refuses to start an activity from a non-Activity context unless NEW_TASK
                // is set.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                // A zero enter animation lets the transparent activity appear without a visible
                // transition.
                if (context instanceof Activity) {
                    ((Activity)context).overridePendingTransition(0, 0);
                }
            }
        } else {
            RegisterDeviceRequest request = new RegisterDeviceRequest(context, getBus(), requestCallback);
            // The salt and token are applied only when non-empty, so the optString defaults of ""
            // leave the request in its plain form.
            if (!TextUtils.isEmpty(reRegisterSalt)) {
                request.setReRegister(true, reRegisterSalt);
            }
            if (!TextUtils.isEmpty(epayToken)) {
                request.setEpayToken(epayToken);
            }
            request.execute();
        }
    }
    private RegisterDeviceRequest.RegisterCallback requestCallback = new RegisterDeviceRequest.RegisterCallback() {

        @Override
        public void onRegisterSuccess() {
            // With no UI there is no activity to return, so the result carries the controller's
            // bus in obj instead.
            ControllerResult controllerResult = new ControllerResult("000000", null, null, null);
            controllerResult.obj = getBus();
            exitByCallBack(controllerResult);
        }

        @Override
        public void onRegisterFail(NewBaseResponse newBaseResponse) {
            exitByCallBack(new ControllerResult(newBaseResponse.retcode, newBaseResponse.retdesc, null, null));
        }
    };

}
