/*
 * Starts WeChat app authorization for the credentials flow. sendAuthRequest reads the app id from
 * platform parameter 9, registers it with WeixinHandlerActivity and the SDK, and sends a SendAuth
 * request. getAuthAction returns the action string of the WeChat auth broadcast.
 */
package com.netease.mpay.login.activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.SdkAvailability;
import com.netease.mpay.auth.WeixinHandlerActivity;
import com.netease.mpay.auth.oauth.OauthState;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinAppLoginActivity extends CredentialsActivityBase {

    public WeixinAppLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public boolean sendAuthRequest() {
        Object appId = SdkAvailability.getPlatformParam(activity, 9);
        // A missing or non-String parameter returns false without touching the SDK.
        if (appId instanceof String) {
            WeixinHandlerActivity.registerApp((String) appId);
            IWXAPI weixinApi = WXAPIFactory.createWXAPI(activity, (String) appId);
            weixinApi.registerApp((String) appId);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state value comes from OauthState. The method returns whatever sendReq reports.
            req.state = new OauthState(activity).create();
            return weixinApi.sendReq(req);
        }
        return false;
    }

    @Override
    public String getAuthAction() {
        return "com.netease.mpay.auth.WeixinAuthBroadCast";
    }
}
