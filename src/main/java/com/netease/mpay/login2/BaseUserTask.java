/*
 * Fetches the security state of the account logged in under this game key. It sends one
 * SecurityStateRequest with the session's token and user id and the device id if there is one. The
 * retry() method marks the run as retryable before it starts.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.SecurityStateRequest;
import com.netease.mpay.server.response.SecurityStateResponse;

/**
 * Reads the security state of the logged-in account of this game key (the account the caller
 * holds is the one shown in its dialogs).
 */
public class BaseUserTask extends AuthenticatedTask<SecurityStateResponse> {
    /**
     * Kept for the subclasses and the caller. The request below does not read it; it uses the
     * inherited session.
     */
    protected final LoginAccount account;

    public BaseUserTask(Activity activity, String gameId, String gameKey, LoginAccount account, ResultCallback2<SecurityStateResponse> callback) {
        super(activity, gameId, gameKey, callback);
        this.account = account;
    }

    /** A run the user asked for again after a failure. */
    public BaseUserTask retry() {
        // This must be set before the task runs, because it only changes how the base class
        // handles the run.
        setRetryable(true);
        return this;
    }

    @Override
    protected SecurityStateResponse fetchData(TaskContext ctx) throws ServerException {
        DeviceInfo device = ctx.getDevice();
        // A missing device sends a null device id instead of stopping the request.
        return new ServerCall<SecurityStateResponse>(activity, context, taskName).execute(
                new SecurityStateRequest(session.token, session.userId, device != null ? device.deviceId : null));
    }
}
