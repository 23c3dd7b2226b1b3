/*
 * Logs in inside the BaseLoginTask flow by exchanging a token through a
 * QrcodeExchangeTokenRequest, built from the game id, the guest's device id and key, and the
 * token. The result is saved the same way as in OAuthLoginTask.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.QrcodeExchangeTokenRequest;
import com.netease.mpay.server.response.LoginResp;

public class TokenLoginTask extends BaseLoginTask {

    private String token;

    public TokenLoginTask(Activity activity, String sessionKey, String gameId, String token, LoginCallback listener) {
        // Fixed login options (null, false) are used, because the constructor takes none from the
        // caller.
        super(activity, sessionKey, gameId, new LoginOptions(null, false), true, listener);
        this.token = token;
    }

    @Override
    protected AccountBindings doLogin(RequestContext requestContext) throws ServerException.LoginError {
        // A null or empty token fails with a generic login-failed message before any request is
        // built.
        if (TextUtils.isEmpty(token)) {
            throw new ServerException.LoginError(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
        }

        return new QrcodeExchangeTokenRequest(gameId, requestContext.guestInfo.deviceId, requestContext.guestInfo.key, token);
    }

    @Override
    protected void onLoginResponse(RequestContext requestContext, LoginResp resp) {
        saveLoginResult(requestContext, resp, new AccountInfoMapper.LoginOptions(resp), true);
    }
}
