/*
 * Logs in with a server token through BaseLoginTask and adds two extra failure routes.
 * buildRequest sends the token, package name, local udid, guest device id and autoLogin flag in a
 * TiktokAuthRequest. handleResponse forces code 30 and saves the login. onTaskResult intercepts
 * some failures before the base handling sees them.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.account.model.AccountInfoMapper;
import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.login.AccountBindings;
import com.netease.mpay.server.login.TiktokAuthRequest;
import com.netease.mpay.server.response.LoginResp;

public class ServerLoginTask extends BaseLoginTask {
    private String token;
    private boolean autoLogin;

    public ServerLoginTask(Activity activity, String gameId, String gameKey, LoginOptions options, String token, boolean autoLogin, LoginCallback callback) {
        super(activity, gameId, gameKey, options, true, callback);

        this.token = token;
        this.autoLogin = autoLogin;
    }

    @Override
    protected AccountBindings buildRequest(final RequestContext ctx) throws ServerException.MessageException {
        // An empty token fails with login-failed before the udid is read.
        if (TextUtils.isEmpty(token)) {
            throw new ServerException.MessageException(PluginHelper.getText(activity, R.string.netease_mpay__login_failed));
        }

        String deviceKey = ctx.store.getDeviceInfo().getUdid(activity);
        return new TiktokAuthRequest(ctx.guestInfo.deviceId, token, activity.getPackageName(), deviceKey, autoLogin);
    }

    @Override
    protected boolean shouldSaveLogin() {
        return true;
    }

    @Override
    protected void onTaskResult(TaskResult<LoginResp> result, BaseLoginTask.LoginCallback callback) {
        if (!result.success) {
            // The callback is cast on every failure, before any code is inspected, so callers must
            // pass a ServerLoginCallback.
            ServerLoginCallback loginCallback = (ServerLoginCallback) callback;
            // 1340 carries a detailed error, 3002 carries a url
            if (result.code == 1340 && result.exception instanceof ServerException.DetailException) {
                ServerException.DetailException de = (ServerException.DetailException) result.exception;
                loginCallback.onErrorWithDetail(de.detail, de.message);
                // Returning here keeps the base class from reporting the same failure a second
                // time.
                return;
            }

            if (result.code == 3002) {
                String url = (String) result.exception;
                loginCallback.onError(url);
                return;
            }
        }

        // Reached on success and on any failure other than 1340 with a DetailException or 3002.
        super.onTaskResult(result, callback);
    }

    @Override
    protected void handleResponse(final RequestContext ctx, LoginResp data) {
        // The server's code is replaced, as in MobileLoginTask.
        data.code = 30;
        saveLoginResult(ctx, data, new AccountInfoMapper.LoginOptions(data), true);
    }

    public interface ServerLoginCallback extends BaseLoginTask.LoginCallback {
        void onError(String url);

        void onErrorWithDetail(String detail, String msg);
    }
}
