/*
 * Logs in with credentials from an outside provider: the provider name, the provider's account id
 * and token, a serverId and a nickname are kept from the constructor and sent with the guest's
 * device id and key.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.UrsCookieUserRequest;
import com.netease.mpay.server.response.LoginResp;

public class SocialLoginTask extends BaseLoginTask {
    public SocialLoginTask(Activity activity, String gameId, String appKey, LoginOptions loginOptions, String provider, String accountId, String token, String serverId,String nickname ,boolean isInitialized, LoginCallback callback) {
        super(activity, gameId, appKey, loginOptions, isInitialized, callback);
        this.userId = accountId;
        this.accessToken = token;
        // serverId is stored as extra and passed in that slot of the request.
        this.extra = serverId;
        this.provider = provider;
        this.nickname = nickname;
    }

    private String userId, accessToken, extra, provider,nickname;

    @Override
    protected AccountBindings buildRequest(RequestContext context) {
        return new UrsCookieUserRequest(gameId, context.guestInfo.deviceId, context.guestInfo.key, provider, userId, accessToken, extra, nickname);
    }

    @Override
    protected void onLoginSucceeded(RequestContext context, LoginResp userInfo) {
        // Login options are built from the server response, not from the loginOptions given to the
        // constructor.
        finishLogin(context, userInfo, new AccountInfoMapper.LoginOptions(userInfo), true);
    }

    @Override
    protected boolean shouldSaveLogin() {
        return true;
    }
}
