/*
 * Logs in with a third-party OAuth token inside the BaseLoginTask flow, turning its openid and
 * access token into a QqLoginRequest. parseToken converts a JSON response into an OAuthToken. The
 * login result is saved with options derived from the server response.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.QqLoginRequest;
import com.netease.mpay.server.response.LoginResp;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthLoginTask extends BaseLoginTask {

    public static class OAuthToken {
        public String openId;
        public String accessToken;
        public long expiresAt;
    }

    private OAuthToken token;

    public OAuthLoginTask(Activity activity, String sessionKey, String gameId, LoginOptions loginOptions, OAuthToken token, LoginCallback listener) {
        super(activity, sessionKey, gameId, loginOptions, true, listener);
        this.token = token;
    }

    /**
     * Returns null, not an exception, when obj is not a JSONObject or when openid, access_token or
     * expires_in is missing.
     */
    public static OAuthToken parseToken(Object obj) {
        try {
            OAuthToken token = new OAuthToken();
            JSONObject json = (JSONObject) obj;
            token.openId = json.getString("openid");
            token.accessToken = json.getString("access_token");
            // expires_in is read as a string of seconds and turned into an absolute epoch time in
            // milliseconds. For example, "7200" read at time T gives T + 7,200,000.
            token.expiresAt = System.currentTimeMillis() + Long.valueOf(json.getString("expires_in")) * 1000L;
            return token;
        } catch (JSONException | ClassCastException e) {
            Logger2.log(e);
            return null;
        }
    }

    @Override
    protected boolean showLoading() {
        return true;
    }


    @Override
    protected AccountBindings doLogin(RequestContext requestContext) throws ServerException.LoginError {
        // A null token, or an empty openid or access token, fails with a generic login-failed
        // message before any request is built. expiresAt is not checked here.
        if (token == null || TextUtils.isEmpty(token.openId) || TextUtils.isEmpty(token.accessToken)) {
            throw new ServerException.LoginError(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
        }

        return new QqLoginRequest(requestContext.guestInfo.deviceId, token.openId, token.accessToken);
    }

    @Override
    protected void onLoginResponse(RequestContext requestContext, LoginResp resp) {
        // Saved the same way as in TokenLoginTask, with login options built from the response.
        saveLoginResult(requestContext, resp, new AccountInfoMapper.LoginOptions(resp), true);
    }
}
