/*
 * Binds the logged-in account with a bind code by sending one SignPay request with the game id,
 * the session's user id and token, and the code. It runs at lower priority and fetchData always
 * returns null, so the callback only learns success or failure.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.AuthenticatedTask;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.contract.SignPay;

public class BindTask extends AuthenticatedTask<Void> {

    private String bindCode;

    public BindTask(Activity activity, String host, String deviceId, String bindCode, ResultCallback2<Void> callback) {
        super(activity, host, deviceId, callback);
        this.bindCode = bindCode;
        super.lowerPriority();
    }

    protected Void bindDevice(TaskContext taskContext) throws ServerException {
        // The response is discarded, and a ServerException from execute propagates out of
        // fetchData.
        new ServerCall<Void>(activity, context, taskName).execute(new SignPay(gameId, session.userId, session.token, bindCode));
        return null;
    }

    @Override
    protected Void fetchData(TaskContext taskContext) throws ServerException {
        return bindDevice(taskContext);
    }
}
