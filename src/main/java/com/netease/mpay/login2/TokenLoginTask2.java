/*
 * Logs in with an account name and password by building a CreateUserRequest with the guest device
 * id, key and uniqueId, and finishes with login options taken from the server response. Two
 * constructors exist: one takes the password and loginType separately, the other derives both from
 * a single string.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.CreateUserRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.Base64Util;

public class TokenLoginTask2 extends BaseLoginTask {

    private final String account, password;
    private final int loginType;
    public TokenLoginTask2(Activity activity, String gameId, String appKey, LoginOptions loginOptions, String account, String password, int loginType, boolean isInitialized, LoginCallback callback) {
        super(activity, gameId, appKey, loginOptions, isInitialized, callback);

        this.account = account;
        this.password = password;
        this.loginType = loginType;
    }

    public TokenLoginTask2(Activity activity, String gameId, String appKey, LoginOptions loginOptions, String account, String password, LoginCallback callback) {
        // Base64Util splits the one password string into the password and its loginType, and
        // isInitialized is fixed to true.
        this(activity, gameId, appKey,loginOptions,account, Base64Util.parsePassword(password),Base64Util.parseLoginType(password), true, callback);
    }

    @Override
    protected AccountBindings buildRequest(RequestContext context) {
        return new CreateUserRequest(gameId, context.guestInfo.deviceId, context.guestInfo.key, account, password, context.guestInfo.uniqueId, loginType);
    }

    @Override
    protected void onLoginSucceeded(RequestContext context, LoginResp userInfo) {
        finishLogin(context, userInfo, new AccountInfoMapper.LoginOptions(userInfo), true);
    }
}
