/*
 * Logs in with an openId and an access token through BaseLoginTask. buildRequest sends both, with
 * the guest device id, in a WeixinAuthRequest. handleResponse saves the login with options taken
 * from the response.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.WeixinAuthRequest;
import com.netease.mpay.server.response.LoginResp;

public class ThirdPartyLoginTask extends BaseLoginTask {
    private String openId;
    private String accessToken;

    public ThirdPartyLoginTask(Activity activity, String gameId, String gameKey, LoginOptions options, String openId, String accessToken, LoginCallback callback) {
        super(activity, gameId, gameKey, options, true, callback);

        this.openId = openId;
        this.accessToken = accessToken;
    }

    @Override
    protected AccountBindings buildRequest(final RequestContext ctx) throws ServerException.MessageException {
        // Only openId is checked; an empty accessToken is still sent as given.
        if (TextUtils.isEmpty(openId)) {
            throw new ServerException.MessageException(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
        }

        return new WeixinAuthRequest(ctx.guestInfo.deviceId, openId, accessToken);
    }

    @Override
    protected boolean shouldSaveLogin() {
        return true;
    }

    @Override
    protected void handleResponse(final RequestContext ctx, LoginResp data) {
        // Binding is forced, and the options stay exactly as derived from the response.
        saveLoginResult(ctx, data, new AccountInfoMapper.LoginOptions(data), true);
    }
}
