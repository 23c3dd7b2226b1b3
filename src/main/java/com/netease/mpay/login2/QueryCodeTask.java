/*
 * Queries a code for the account in the task context. The constructor only stores the code and
 * does not start the task. fetchData sends a QueryCodeRequest with the context account's id and
 * the code, and returns the SimpleStringResp.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.RequestExecutor;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.QueryCodeRequest;
import com.netease.mpay.server.response.SimpleStringResp;

public class QueryCodeTask extends AuthenticatedTask {
    private final String code;

    public QueryCodeTask(Activity activity, String serverUrl, String clientInfo, String code, ResultCallback2<SimpleStringResp> callback) {
        super(activity, serverUrl, clientInfo, callback);
        this.code = code;
    }

    protected SimpleStringResp executeRequest(TaskContext context) throws ServerException {
        // The account id comes from the authenticated task context.
        QueryCodeRequest request = new QueryCodeRequest(context.getAccountInfo().id, code);
        return new RequestExecutor<SimpleStringResp>(activity, serverUrl, clientInfo).execute(request);
    }

    @Override
    protected Object fetchData(TaskContext context) throws ServerException {
        return executeRequest(context);
    }
}
