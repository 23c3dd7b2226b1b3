/*
 * Requests a ticket for this device and returns it as a TokenResp. The constructor only
 * initializes; nothing runs until start() or startTask() is called. Both lead to the base class
 * startTask. The background step builds a DeviceTicketRequest from the context's device info.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.RequestExecutor;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.DeviceTicketRequest;
import com.netease.mpay.server.response.TokenResp;

public class UserInfoTask3 extends AsyncTask2 {
    public UserInfoTask3(final Activity activity, final String serverUrl, final String clientInfo, final ResultCallback2 callback) {
        super(activity, serverUrl, clientInfo, callback);
        super.init();
    }

    public void start() {
        super.startTask();
    }

    protected TokenResp executeRequest(TaskContext context) throws ServerException {
        // The whole device info object from the task context is passed to the request.
        DeviceTicketRequest request = new DeviceTicketRequest(context.getDeviceInfo());
        return new RequestExecutor<TokenResp>(activity, serverUrl, clientInfo).execute(request);
    }

    @Override
    public AsyncTask2 startTask() {
        // Routes through start(), so both entry points start the task the same way, and it returns
        // this for chaining.
        start();
        return this;
    }

    @Override
    protected Object runInBackground(TaskContext context) throws ServerException {
        return executeRequest(context);
    }
}
