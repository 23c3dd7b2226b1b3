/*
 * Logs in with a phone value through BaseLoginTask. buildRequest turns the phone and the guest
 * device id into a BattleNetAuthRequest. handleResponse saves the returned login with binding
 * options built from the response and binding forced.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.BattleNetAuthRequest;
import com.netease.mpay.server.response.LoginResp;

public class CodeLoginTask extends BaseLoginTask {

    private String phone;
    private String code;

    public CodeLoginTask(
            Activity activity,
            String gameId,
            String gameKey,
            LoginOptions options,
            String phone,
            LoginCallback callback) {
        super(activity, gameId, gameKey, options, true, callback);

        this.phone = phone;
    }

    /**
     * Optional and chainable. The stored code is never sent to the server; when it is non-empty,
     * it replaces the response's displayName before saving.
     */
    public CodeLoginTask setCode(String code){
        this.code = code;
        return this;
    }
    @Override
    protected AccountBindings buildRequest(final RequestContext ctx) throws ServerException.MessageException {
        // A null or empty phone fails before any request, with the generic login-failed text.
        if (TextUtils.isEmpty(phone)) {
            throw new ServerException.MessageException(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
        }

        return new BattleNetAuthRequest(ctx.guestInfo.deviceId, phone);
    }

    @Override
    protected boolean shouldSaveLogin() {
        return true;
    }

    @Override
    protected void handleResponse(final RequestContext ctx, LoginResp data) {
        if(!TextUtils.isEmpty(code))
            data.displayName = code;
        saveLoginResult(ctx, data, new AccountInfoMapper.LoginOptions(data), true);
    }
}
