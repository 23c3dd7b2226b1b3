/*
 * Logs in with a mobile number and a code through BaseLoginTask. The constructor stores both
 * values and calls execute() itself. buildRequest packs them with the guest device id and the
 * local udid into a TiktokSmsAuthRequest.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.TiktokSmsAuthRequest;
import com.netease.mpay.server.response.LoginResp;

public class MobileLoginTask extends BaseLoginTask {
    private String mobile;
    private String code;

    public MobileLoginTask(Activity activity, String gameId, String gameKey, LoginOptions options, String mobile, String code, LoginCallback callback) {
        super(activity, gameId, gameKey, options, true, callback);

        this.mobile = mobile;
        this.code = code;

        execute();
    }

    @Override
    protected AccountBindings buildRequest(final RequestContext ctx) throws ServerException.MessageException {
        // Both values are required; if either is empty, the login fails with login-failed before
        // any request.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            throw new ServerException.MessageException(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
        }

        String deviceKey = ctx.store.getDeviceInfo().getUdid(activity);

        return new TiktokSmsAuthRequest(ctx.guestInfo.deviceId, mobile, code, deviceKey);
    }

    @Override
    protected boolean shouldSaveLogin() {
        return true;
    }

    @Override
    protected void handleResponse(final RequestContext ctx, LoginResp data) {
        // Whatever code the server returned, the response carries 30 when it is saved.
        data.code = 30;
        saveLoginResult(ctx, data, new AccountInfoMapper.LoginOptions(data), true);
    }
}
