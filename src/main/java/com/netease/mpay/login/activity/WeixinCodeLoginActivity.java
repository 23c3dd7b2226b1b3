/*
 * Logs in with WeChat by requesting an authorization code from the WeChat app and passing it to
 * the server. sendAuthRequest registers the app id from platform parameter 9, sends the SendAuth
 * request and keeps the id in a field. onAuthCode later hands the code and that id to
 * ThirdPartyLoginTask. getAuthPlatform supplies keyNine as the tracking key.
 */
package com.netease.mpay.login.activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.SdkAvailability;
import com.netease.mpay.auth.WeixinHandlerActivity;
import com.netease.mpay.auth.oauth.OauthState;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.ThirdPartyLoginTask;
import com.netease.mpay.widget.MCountTracker;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinCodeLoginActivity extends AuthLoginActivity {

    /**
     * Set only when sendAuthRequest finds a String parameter. onAuthCode reads it, so
     * sendAuthRequest must succeed first or the task receives null.
     */
    private String appId;

    public WeixinCodeLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onAuthCode(String code, BaseLoginTask.LoginCallback callback) {
        (new ThirdPartyLoginTask(activity, ((AuthIntentData) data).getGameId(), ((AuthIntentData) data).getUserType(), ((AuthIntentData) data).createAuthParam(), code, appId, callback)).start();
    }

    @Override
    public boolean sendAuthRequest() {
        Object appId = SdkAvailability.getPlatformParam(activity, 9);
        // A missing or non-String parameter returns false and leaves the stored appId unchanged.
        if (appId instanceof String) {
            this.appId = (String) appId;
            WeixinHandlerActivity.registerApp((String) appId);
            IWXAPI weixinApi = WXAPIFactory.createWXAPI(activity, (String) appId);
            weixinApi.registerApp((String) appId);
            SendAuth.Req req = new SendAuth.Req();
            // Requests the snsapi_userinfo scope, with a state value from OauthState. The method
            // returns the result of sendReq.
            req.scope = "snsapi_userinfo";
            req.state = new OauthState(activity).create();
            return weixinApi.sendReq(req);
        }
        return false;
    }

    @Override
    public String getAuthAction() {
        return "com.netease.mpay.auth.WeixinAuthBroadCast";
    }

    @Override
    public String getAuthPlatform() {
        return MCountTracker.EventKeys.keyNine;
    }
}
