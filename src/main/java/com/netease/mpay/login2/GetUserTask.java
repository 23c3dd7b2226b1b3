/*
 * Starts as soon as it is constructed. The background step reads the device info from the task
 * context and wraps its id in a TokenResp, without sending a server request.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.response.TokenResp;

public class GetUserTask extends AsyncTask2 {
    public GetUserTask(Activity activity, String serverUrl, String clientInfo, ResultCallback2 callback) {
        super(activity, serverUrl, clientInfo, callback);
        super.init();
        super.startTask();
    }

    protected TokenResp executeGetUser(TaskContext context) throws ServerException {
        DeviceInfo di = context.getDeviceInfo();
        // The device info must already be present in the context, since di.id is read without a
        // check.
        return new TokenResp(di.id);
    }

    @Override
    protected Object runInBackground(TaskContext context) throws ServerException {
        return executeGetUser(context);
    }
}
