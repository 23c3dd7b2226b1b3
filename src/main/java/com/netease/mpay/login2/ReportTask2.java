/*
 * Sends a ContractPriority request of the given type for the signed-in user on this device and
 * returns no data. Only completion or failure reaches the callback. setup runs in the constructor
 * after type is stored.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.contract.ContractPriority;

public class ReportTask2 extends AuthenticatedTask {
    int type;

    public ReportTask2(Activity activity, String appId, String appKey, int type, ResultCallback2<Void> callback) {
        super(activity, appId, appKey, callback);
        this.type = type;
        setup();
    }

    protected Void doRequest(TaskContext context) throws ServerException {
        new ApiClient<Void>(activity, appId, appKey).send(new ContractPriority(context.getDevice().deviceId, session.userId, session.token, type));
        // The server response is not read; the method always returns null.
        return null;
    }

    @Override
    protected Object fetchData(TaskContext context) throws ServerException {
        return doRequest(context);
    }
}
