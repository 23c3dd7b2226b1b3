/*
 * Logs in through the Yixin app. sendAuthRequest registers with the key from platform parameter 19
 * and sends an auth request. onAuthCode passes the returned token to SingleTokenLoginTask.
 * getAuthAction and getAuthPlatform give the broadcast action and the tracking key keyNineteen.
 */
package com.netease.mpay.login.activity;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.SdkAvailability;
import com.netease.mpay.auth.oauth.OauthState;
import com.netease.mpay.intent.AuthIntentData;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.login2.SingleTokenLoginTask;
import com.netease.mpay.widget.MCountTracker;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendAuthToYX;
import im.yixin.sdk.api.YXAPIFactory;

public class YixinLoginActivity extends AuthLoginActivity {

    public YixinLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onAuthCode(String token, BaseLoginTask.LoginCallback callback) {
        (new SingleTokenLoginTask(activity, ((AuthIntentData) data).getGameId(), ((AuthIntentData) data).getUserType(), ((AuthIntentData) data).createAuthParam(), token, callback)).start();
    }

    @Override
    public boolean sendAuthRequest() {
        // Cast directly: a null parameter passes the cast, while a non-String one throws
        // ClassCastException.
        final String appKey = (String) SdkAvailability.getPlatformParam(activity, 19);
        IYXAPI iyxapi = YXAPIFactory.createYXAPI(activity, appKey);
        iyxapi.registerApp();
        SendAuthToYX.Req req = new SendAuthToYX.Req();
        // state is a fixed label here and the OauthState value goes in transaction. The WeChat
        // requests put the OauthState value in state instead.
        req.state = "yixin_login";
        req.transaction = new OauthState(activity).create();
        // Returns whether the SDK accepted the request. The token arrives later through
        // onAuthCode.
        return iyxapi.sendRequest(req);
    }

    @Override
    public String getAuthAction() {
        return "com.netease.mpay.auth.YiXinAuthBroadCast";
    }

    @Override
    public String getAuthPlatform() {
        return MCountTracker.EventKeys.keyNineteen;
    }
}
