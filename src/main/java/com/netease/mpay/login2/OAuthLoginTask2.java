/*
 * Logs in with app credentials through BaseLoginTask. buildRequest sends gameId, the guest device
 * id, appId, appKey, sign, nonce, the local udid and gameKey in an OAuthRequest, without checking
 * any of them for empty values. handleResponse saves the result as an SMS login with binding
 * forced.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.request.login.OAuthRequest;
import com.netease.mpay.server.response.LoginResp;

public class OAuthLoginTask2 extends BaseLoginTask {
    private String appId;
    private String appKey;
    private String sign;
    private String nonce;

    /**
     * Every other login task in this package passes true to the base class; this one passes the
     * caller's cancelable flag.
     */
    public OAuthLoginTask2(Activity activity, String gameId, String gameKey, LoginOptions options, String appId, String appKey, String sign, String nonce, boolean cancelable, LoginCallback callback) {
        super(activity, gameId, gameKey, options, cancelable, callback);

        this.appId = appId;
        this.appKey = appKey;
        this.sign = sign;
        this.nonce = nonce;
    }

    @Override
    protected AccountBindings buildRequest(final RequestContext ctx) {
        return new OAuthRequest(gameId, ctx.guestInfo.deviceId, appId, appKey, sign, nonce, ctx.store.getDeviceInfo().getUdid(activity), this.gameKey);
    }

    @Override
    protected boolean shouldSaveLogin() {
        return true;
    }

    @Override
    protected void handleResponse(final RequestContext ctx, LoginResp data) {
        AccountInfoMapper.LoginOptions nextBindInfo = new AccountInfoMapper.LoginOptions(data).setLoginBySms(true);
        boolean forceBind = true;
        saveLoginResult(ctx, data, nextBindInfo, forceBind);
    }
}
