/*
 * Sends a ReleaseRiskRequest for the given accountId under the current session and returns the
 * server's BooleanResp to the callback. The constructor calls setupDefault before storing
 * accountId. The field is read only when doRequest builds the request, together with the session's
 * token, userId and account.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.riskrequest.ReleaseRiskRequest;
import com.netease.mpay.server.response.BooleanResp;

public class QueryTokenTask extends AuthenticatedTask {
    private String accountId;

    public QueryTokenTask(Activity activity, String appId, String appKey, String accountId, ResultCallback2<BooleanResp> callback) {
        super(activity, appId, appKey, callback);
        super.setupDefault();
        this.accountId = accountId;
    }

    protected BooleanResp doRequest(TaskContext context) throws ServerException {
        return (BooleanResp) new ApiClient<>(activity, appId, appKey).send(new ReleaseRiskRequest(context.getSession().token, session.userId, session.account, accountId));
    }

    @Override
    protected BooleanResp fetchData(TaskContext context) throws ServerException {
        return doRequest(context);
    }

}
