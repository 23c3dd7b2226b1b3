/*
 * Sends a QueryContract built from the session token, userId and account of the signed-in user,
 * and hands the BooleanResp to the callback. The constructor calls setupNoCache and then
 * setupDefault, in that order.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.contract.QueryContract;
import com.netease.mpay.server.response.BooleanResp;

public class QueryRealnameTask extends AuthenticatedTask {
    public QueryRealnameTask(Activity activity, String appId, String appKey, ResultCallback2<BooleanResp> callback) {
        super(activity, appId, appKey, callback);
        super.setupNoCache();
        super.setupDefault();
    }

    protected BooleanResp doRequest(TaskContext context) throws ServerException {
        // The token comes from the task context's session, while userId and account come from the
        // session field.
        return new ApiClient<BooleanResp>(activity, appId, appKey).send(new QueryContract(context.getSession().token, session.userId, session.account));
    }


    @Override
    protected Object fetchData(TaskContext context) throws ServerException {
        return doRequest(context);
    }
}
