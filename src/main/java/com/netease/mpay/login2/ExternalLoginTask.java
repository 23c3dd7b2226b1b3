/*
 * Completes a login for an account already stored under a token. buildRequest looks that account
 * up and sends its userId and account along with the given deviceId, ticket, local udid and
 * rememberLogin flag. handleResponse chooses how the saved login is bound, depending on the
 * response code.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.account.model.MobileRecord;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.request.login.ExternalLoginRequest;
import com.netease.mpay.server.response.LoginResp;

public class ExternalLoginTask extends BaseLoginTask {
    private String token;
    private String deviceId;
    private String ticket;
    private boolean rememberLogin;

    public ExternalLoginTask(
            Activity activity,
            String gameId,
            String gameKey,
            LoginOptions options,
            String token,
            String deviceId,
            String ticket,
            boolean rememberLogin,
            LoginCallback callback) {
        super(activity, gameId, gameKey, options, true, callback);

        this.token = token;
        this.deviceId = deviceId;
        this.ticket = ticket;
        this.rememberLogin = rememberLogin;
    }

    @Override
    protected AccountBindings buildRequest(final RequestContext ctx) throws ServerException.MessageException {
        // Fails with the login-expired text when no account is stored for the token or its account
        // field is empty. userId is not checked.
        LoginAccount account = ctx.store.getAccountStore().getAccountByToken(token);
        if (account == null || TextUtils.isEmpty(account.account)) {
            throw new ServerException.MessageException(PluginHelper.getText(activity, R.string.netease_mpay__err_login_expired_and_login_again));
        }

        // The request's device key is the store's udid, which is separate from the caller-supplied
        // deviceId field.
        return new ExternalLoginRequest(ctx.guestInfo.deviceId,
                account.userId, account.account, deviceId, ticket,
                ctx.store.getDeviceInfo().getUdid(activity),
                rememberLogin);
    }

    @Override
    protected boolean shouldSaveLogin() {
        return true;
    }

    @Override
    protected void handleResponse(final RequestContext ctx, LoginResp data) {
        AccountInfoMapper.LoginOptions nextBindInfo;
        boolean forceBinding;

        // Response code 7 is saved with SMS binding arguments
        if (7 == data.code) {
            nextBindInfo = new MobileRecord.SmsBindArgs(data, true);
            forceBinding = !data.bound;
        } else {
            nextBindInfo = new AccountInfoMapper.LoginOptions(data).setLoginBySms(true);
            forceBinding = true;
        }

        saveLoginResult(ctx, data, nextBindInfo, forceBinding);
    }
}
