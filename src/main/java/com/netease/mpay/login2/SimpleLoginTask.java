/*
 * Logs in with a single token. The constructor passes the caller's LoginOptions and a true flag to
 * the base task. buildRequest rejects an empty token with the localized login-failed message, and
 * otherwise sends the token with the guest id. onResponse saves the mapped result, and the task
 * asks for a loading indicator.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.DouyinAuthRequest;
import com.netease.mpay.server.response.LoginResp;

public class SimpleLoginTask extends BaseLoginTask {
    private String token;

    public SimpleLoginTask(final Activity activity, final String serverUrl, final String clientInfo,
                           final LoginOptions loginOptions, final String token, final LoginCallback callback) {
        // This flag is true here, whereas the external and Facebook logins pass false.
        super(activity, serverUrl, clientInfo, loginOptions, true, callback);
        this.token = token;
    }

    @Override
    protected boolean showLoading() {
        return true;
    }

    @Override
    protected AccountBindings buildRequest(RequestContext context) throws ServerException.MessageException {
        // Null or empty tokens fail before a request is built.
        if (TextUtils.isEmpty(token)) {
            throw new ServerException.MessageException(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
        }

        // Only guestInfo.id is sent; the guest key is not used.
        return new DouyinAuthRequest(context.guestInfo.id, token);
    }

    @Override
    protected void onResponse(final RequestContext context, final LoginResp resp) {
        // The response is mapped into LoginOptions and saved with the flag set to true.
        saveLoginResult(context, resp, new AccountInfoMapper.LoginOptions(resp), true);
    }
}
