/*
 * A BaseLoginTask subclass for the SMS-code login. buildRequest sends the stored device id, the
 * account and the code as an SmsLoginRequest. handleResponse saves the reply through the inherited
 * saveLoginResult, with the login options marked as an SMS login.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.account.PayConfigLoader;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.login2.BaseLoginTask;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.SmsLoginRequest;
import com.netease.mpay.server.response.LoginResp;

/**
 * Finishes the login dialog's verify page: the number and the code sent to it log the number's
 * user in, and the login is saved as the default one.
 */
public class VerifyLoginTask extends BaseLoginTask {
    private final String account;
    private final String code;

    public VerifyLoginTask(Activity activity, String gameId, String gameKey, LoginOptions options, String account, String code,
                           LoginCallback callback) {
        super(activity, gameId, gameKey, options, false, callback);
        this.account = account;
        this.code = code;
    }

    @Override
    protected AccountBindings buildRequest(RequestContext context) {
        // this.context is the task's own context, not the RequestContext parameter of the same
        // name. If no device is stored, the request goes out with a null device id.
        DeviceInfo device = new PayConfigLoader(this.context, gameId).devices().get();
        return new SmsLoginRequest(device != null ? device.deviceId : null, account, code);
    }

    @Override
    protected void handleResponse(RequestContext context, LoginResp resp) {
        // setLoginBySms(true) marks the saved login as made by SMS. The options are built from the
        // same reply that is being saved.
        saveLoginResult(context, resp, new AccountInfoMapper.LoginOptions(resp).setLoginBySms(true), true);
    }
}
