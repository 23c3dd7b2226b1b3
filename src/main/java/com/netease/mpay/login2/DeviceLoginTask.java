/*
 * Logs in with device details through BaseLoginTask. buildRequest gathers the device name and
 * resolution from Base64Util, the SDK level as text, the model, the package name and the guest ids
 * into a UrsTokenLoginRequest. handleResponse saves the result with options derived from the
 * response.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.UrsTokenLoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.widget.Base64Util;

public class DeviceLoginTask extends BaseLoginTask {

    private String gameVersion;

    public DeviceLoginTask(
            Activity activity,
            String gameId,
            String gameKey,
            LoginOptions options,
            String gameVersion,
            LoginCallback callback) {
        super(activity, gameId, gameKey, options, true, callback);

        this.gameVersion = gameVersion;
    }

    @Override
    protected AccountBindings buildRequest(final RequestContext ctx) throws ServerException.MessageException {
        // gameVersion is the only checked input. A null or empty value stops the login with the
        // login-failed message before any device data is read.
        if (TextUtils.isEmpty(gameVersion)) {
            throw new ServerException.MessageException(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
        }

        String rawDeviceName = Base64Util.getDeviceName((Context) activity);
        // The SDK level is sent as decimal text, so 30 becomes "30".
        String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        String resolution = Base64Util.getResolution(activity);
        String deviceModel = Build.MODEL;

        return new UrsTokenLoginRequest(gameId, ctx.guestInfo.deviceId, gameVersion, activity.getPackageName(), rawDeviceName, osVersion, resolution, deviceModel, ctx.guestInfo.uniqueId);
    }

    @Override
    protected boolean shouldSaveLogin() {
        return true;
    }

    @Override
    protected void handleResponse(final RequestContext ctx, LoginResp data) {
        saveLoginResult(ctx, data, new AccountInfoMapper.LoginOptions(data), true);
    }
}
