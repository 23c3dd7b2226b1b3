/*
 * Logs in with a server auth code from Google sign-in. The base login task calls buildRequest() to
 * make the request and then onResponse() with the result, and onResponse() stores the login
 * through saveLoginResult(). An empty auth code fails before anything is sent.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.GoogleAuthRequest;
import com.netease.mpay.server.response.LoginResp;


/**
 * Login task that exchanges a Google sign-in server auth code for a login. The client is the one
 * the code came from; the page signs out through it when the login fails.
 */
public class GoogleLoginTask extends BaseLoginTask {
    private final GoogleApiClient googleApiClient;
    private final String authCode;

    public GoogleLoginTask(Activity activity, String gameId, String userType, LoginOptions loginOptions,
                           GoogleApiClient googleApiClient, String authCode, LoginCallback callback) {
        super(activity, gameId, userType, loginOptions, false, callback);
        this.googleApiClient = googleApiClient;
        this.authCode = authCode;
    }

    @Override
    protected boolean showLoading() {
        // A loading dialog is always shown during this login.
        return true;
    }

    @Override
    protected AccountBindings buildRequest(RequestContext context) throws ServerException.MessageException {
        // A null or empty code cannot be exchanged, so the user gets the expired-login message and
        // is asked to log in again.
        if (TextUtils.isEmpty(authCode)) {
            throw new ServerException.MessageException(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
        // The request carries the game id, the guest device id and the auth code.
        return new GoogleAuthRequest(gameId, context.guestInfo.deviceId, authCode);
    }

    @Override
    protected void onResponse(final RequestContext context, final LoginResp resp) {
        // The login options are built from the response itself. The final true is passed on to
        // saveLoginResult().
        saveLoginResult(context, resp, new AccountInfoMapper.LoginOptions(resp), true);
    }
}
