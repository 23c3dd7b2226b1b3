/*
 * Logs in with a Weibo SDK access token through BaseLoginTask. buildRequest takes the uid and
 * access token from the Oauth2AccessToken and sends them with gameId and the guest device id in a
 * WeiboAuthRequest. handleResponse saves the login with options from the response and binding
 * forced.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.WeiboAuthRequest;
import com.netease.mpay.server.response.LoginResp;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboLoginTask extends BaseLoginTask {

    private Oauth2AccessToken weiboToken;

    public WeiboLoginTask(Activity activity, String gameId, String gameKey, LoginOptions options, Oauth2AccessToken token, LoginCallback callback) {
        super(activity, gameId, gameKey, options, true, callback);

        this.weiboToken = token;
    }

    @Override
    protected AccountBindings buildRequest(final RequestContext ctx) throws ServerException.MessageException {
        // The null check must come first, because the next lines call methods on the token.
        if (null == weiboToken) {
            throw new ServerException.MessageException(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
        }
        String weiboUid = weiboToken.getUid();
        String weiboAccessToken = weiboToken.getAccessToken();
        // Both uid and access token must be non-empty. If either is missing, the login fails with
        // the same login-failed text as a null token.
        if (TextUtils.isEmpty(weiboUid) || TextUtils.isEmpty(weiboAccessToken)) {
            throw new ServerException.MessageException(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
        }

        return new WeiboAuthRequest(gameId, ctx.guestInfo.deviceId, weiboUid, weiboAccessToken);
    }

    @Override
    protected boolean shouldSaveLogin() {
        return true;
    }

    @Override
    protected void handleResponse(final RequestContext ctx, LoginResp data) {
        saveLoginResult(ctx, data, new AccountInfoMapper.LoginOptions(data), true);
    }
}
