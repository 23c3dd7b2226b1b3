/*
 * Reads the user center options of the logged-in account with one UserCenterOptionsRequest. It
 * stores the options and their context under the user id and then returns the full response.
 * Storing first means the kept copy matches what the callback gets.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.UserCenterOptionsRequest;
import com.netease.mpay.server.response.ConfigResp;

/**
 * Reads the user center's entries for the logged-in account of this game key and keeps them, so
 * the user center can show them again without asking.
 */
public class UserInfoTask extends AuthenticatedTask<ConfigResp> {

    public UserInfoTask(Activity activity, String gameId, String gameKey, ResultCallback2<ConfigResp> callback) {
        super(activity, gameId, gameKey, callback);
        // This task always runs silently, without a loading dialog.
        useSilentMode();
    }

    @Override
    protected ConfigResp fetchData(TaskContext ctx) throws ServerException {
        // A missing device sends a null device id instead of failing.
        DeviceInfo device = ctx.getDevice();
        ConfigResp resp = new ServerCall<ConfigResp>(activity, context, taskName).execute(
                new UserCenterOptionsRequest(session.token, session.userId, device != null ? device.deviceId : null));
        // A failed request throws before this line, so an earlier stored copy is only replaced by
        // a successful response.
        ctx.store.configs().saveOptions(session.userId, resp.options, resp.optionsContext);
        return resp;
    }
}
