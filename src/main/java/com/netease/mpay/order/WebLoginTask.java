/*
 * Logs in through the web flow by sending one WebLoginRequest with the account and token, and
 * passes the WebLoginResp to the callback. The task runs at lower priority and calls
 * withoutSession, since the request is built only from the two stored values.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.order.WebLoginRequest;
import com.netease.mpay.server.response.WebLoginResp;

public class WebLoginTask extends AsyncTask2<WebLoginResp> {

    private String account;

    private String token;

    public WebLoginTask(Activity activity, String host, String account, String token, ResultCallback2<WebLoginResp> callback) {
        super(activity, host, "webLogin", callback);

        this.account = account;
        this.token = token;

        super.lowerPriority();
        super.withoutSession();
    }

    /**
     * taskContext is not read here; the request depends only on the account and token fields.
     */
    protected WebLoginResp requestWebLogin(TaskContext taskContext) throws ServerException {
        return new ServerCall<WebLoginResp>(activity, context, taskName).execute(new WebLoginRequest(account, token));
    }

    @Override
    protected WebLoginResp doInBackground(TaskContext taskContext) throws ServerException {
        return requestWebLogin(taskContext);
    }
}
