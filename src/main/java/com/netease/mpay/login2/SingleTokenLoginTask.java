/*
 * Logs in with an auth code through BaseLoginTask. buildRequest sends the code with the guest
 * device id in a YixinAuthRequest. handleResponse saves the result with options derived from the
 * response and binding forced.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.YixinAuthRequest;
import com.netease.mpay.server.response.LoginResp;

public class SingleTokenLoginTask extends BaseLoginTask {

    private String authCode;

    public SingleTokenLoginTask(
            Activity activity,
            String gameId,
            String gameKey,
            LoginOptions options,
            String authCode,
            LoginCallback callback) {
        super(activity, gameId, gameKey, options, true, callback);

        this.authCode = authCode;
    }

    @Override
    protected AccountBindings buildRequest(final RequestContext ctx) throws ServerException.MessageException {
        // A null or empty authCode stops the login with the login-failed message before any
        // network call.
        if (TextUtils.isEmpty(authCode)) {
            throw new ServerException.MessageException(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
        }

        return new YixinAuthRequest(ctx.guestInfo.deviceId, authCode);
    }

    @Override
    protected boolean shouldSaveLogin() {
        return true;
    }

    @Override
    protected void handleResponse(final RequestContext ctx, LoginResp data) {
        // Unlike ExternalLoginTask, the options are not marked as an SMS login.
        saveLoginResult(ctx, data, new AccountInfoMapper.LoginOptions(data), true);
    }
}
