package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.contract.ContractPriority;

/**
 * Sends a ContractPriority report for the given type. Success carries no data, so it resolves to
 * null.
 */
public class ReportTask2 extends AuthenticatedTask {
    int type;

    public ReportTask2(Activity activity, String appId, String appKey, int type, ResultCallback2<Void> callback) {
        super(activity, appId, appKey, callback);
        this.type = type;
        setup();
    }

    protected Void doRequest(TaskContext context) throws ServerException {
        new ApiClient<>(activity, appId, appKey).send(new ContractPriority(context.getSession().token, session.userId, session.account, type));
        return null;
    }

    @Override
    protected Object doInBackgroundWithSession(TaskContext context) throws ServerException {
        return doRequest(context);
    }
}
