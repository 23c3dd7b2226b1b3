/*
 * Logs in with a Facebook access token. The constructor keeps the Facebook id and the AccessToken
 * object. buildRequest reads the token string, rejects it when empty, and sends it with the
 * Facebook id and the guest id. onResponse saves the login response mapped into LoginOptions, and
 * the task asks for a loading indicator.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.FacebookAuthRequest;
import com.netease.mpay.server.response.LoginResp;


public class FacebookLoginTask extends BaseLoginTask {
    private AccessToken accessToken;
    private String facebookId;

    public FacebookLoginTask(Activity activity, String serverUrl, String clientInfo,
                             LoginOptions loginOptions, String facebookId, AccessToken accessToken, LoginCallback callback) {
        super(activity, serverUrl, clientInfo, loginOptions, false, callback);
        this.clientInfo = clientInfo;
        this.facebookId = facebookId;
        this.accessToken = accessToken;
    }

    @Override
    protected boolean showLoading() {
        return true;
    }

    @Override
    protected AccountBindings buildRequest(RequestContext context) throws ServerException.MessageException {
        // accessToken must not be null here, since getToken is called on it before any check.
        String token = accessToken.getToken();
        // An empty token string fails with the localized message telling the user to log in again,
        // and no request is sent.
        if (TextUtils.isEmpty(token)) {
            throw new ServerException.MessageException(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }
        // Only guestInfo.id is passed; the guest key is not part of this request.
        return new FacebookAuthRequest(serverUrl, context.guestInfo.id, facebookId, token);
    }

    @Override
    protected void onResponse(final RequestContext context, final LoginResp resp) {
        saveLoginResult(context, resp, new AccountInfoMapper.LoginOptions(resp), true);
    }
}
