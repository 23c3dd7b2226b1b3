package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.UserInfoRequest;
import com.netease.mpay.server.response.SecurityStateResponse;
import com.netease.mpay.server.response.UserInfoResp;

/**
 * Reads the security state of the given account (its details from the service: verified or not)
 * with the account's own login token.
 */
public class BaseUserTask extends AsyncTask2<SecurityStateResponse> {
    protected final LoginAccount info;

    public BaseUserTask(Activity activity, String gameId, String userType, LoginAccount info, ResultCallback2<SecurityStateResponse> callback) {
        super(activity, gameId, userType, callback);
        this.info = info;
        setupLoading();
    }

    /** Marks this task as a retry of an earlier one that failed. */
    public BaseUserTask retry() {
        setRetryable(true);
        return this;
    }

    @Override
    protected SecurityStateResponse doInBackground(TaskContext ctx) throws ServerException {
        UserInfoResp user = (UserInfoResp) new ServerClient<UserInfoResp>(activity, gameId, gameKey)
                .send(new UserInfoRequest(activity, info.token, info.userId, ctx.getDevice() != null ? ctx.getDevice().deviceId : null, new UserInfoRequest.Options()));
        SecurityStateResponse resp = new SecurityStateResponse();
        resp.verified = user != null && Boolean.TRUE.equals(user.isVerified);
        return resp;
    }
}
