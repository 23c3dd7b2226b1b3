/*
 * Binds an account to the account the task context holds, through the server. The constructor
 * stores the account name, password, verify code, login type and ticket, then starts the task at
 * once. The background step builds a BindAccountRequest from those values plus the context
 * account's id and runs it, returning a FlagResp.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.RequestExecutor;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.bind.BindAccountRequest;
import com.netease.mpay.server.response.FlagResp;

public class BindAccountTask2 extends AsyncTask2 {
    private String accountName;
    private String password;
    private String verifyCode;
    private int loginType;
    private String ticket;

    public BindAccountTask2(Activity activity, String serverUrl, String clientInfo, String accountName, String password, String verifyCode, int loginType, String ticket, ResultCallback2<FlagResp> callback) {
        super(activity, serverUrl, clientInfo, callback);
        this.accountName = accountName;
        this.password = password;
        this.verifyCode = verifyCode;
        this.loginType = loginType;
        this.ticket = ticket;
        // Called only after every field is assigned, because the background step reads them.
        super.startTask();
    }

    protected FlagResp executeRequest(TaskContext context) throws ServerException {
        // The id comes from the task context's account, not from the caller.
        BindAccountRequest bindRequest = new BindAccountRequest(serverUrl, context.getAccountInfo().id, accountName, password, verifyCode, loginType, ticket);
        return new RequestExecutor<FlagResp>(activity, serverUrl, clientInfo).execute(bindRequest);
    }

    @Override
    protected Object runInBackground(TaskContext context) throws ServerException {
        return executeRequest(context);
    }
}
