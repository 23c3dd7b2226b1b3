/*
 * Logs in with an external account's name, id and token. The three values are stored at
 * construction. buildRequest refuses to build a request when any of them is empty, and otherwise
 * sends them with the guest id and key from the request context. onResponse saves the login
 * response together with those three values.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.ExternalAccountInfo;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.ThirdPartyAuthRequest;
import com.netease.mpay.server.response.LoginResp;

public class ExternalLoginTask2 extends BaseLoginTask {
    private String accountName;
    private String externalId;
    private String externalToken;

    public ExternalLoginTask2(Activity activity, String serverUrl, String clientInfo, String accountName, String externalId, String externalToken, LoginCallback callback) {
        // Default LoginOptions are used rather than caller-supplied ones, and the boolean is false
        // here, where SimpleLoginTask passes true.
        super(activity, serverUrl, clientInfo, new LoginOptions(), false, callback);
        this.accountName = accountName;
        this.externalId = externalId;
        this.externalToken = externalToken;
    }

    @Override
    protected AccountBindings buildRequest(RequestContext context) throws ServerException.Builder {
        // TextUtils.isEmpty also covers null, so a missing value fails the same way as an empty
        // one and no request is sent.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(externalId) || TextUtils.isEmpty(externalToken)) {
            throw new ServerException.Builder().withMessage(
                    PluginHelper.getText(activity, R.string.netease_mpay__login_err_no_input_external_account));
        }
        // Unlike the Facebook and simple logins, both guestInfo.id and guestInfo.key go with this
        // request.
        return new ThirdPartyAuthRequest(serverUrl, context.guestInfo.id, context.guestInfo.key, accountName, externalId, externalToken);
    }

    @Override
    protected void onResponse(RequestContext context, LoginResp resp) {
        // The saved params keep the account name, token and external id next to the response, so
        // they are stored with the login result.
        saveLoginResult(context, resp, new ExternalAccountInfo.ExternalAccountParams(resp, accountName, externalToken, externalId), true);
    }
}
