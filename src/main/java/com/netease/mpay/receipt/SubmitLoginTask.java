/*
 * Uploads a login record for the device in one DeviceDataUploadRequest, built from the context's
 * device and the ExLoginData given at construction. It returns no value, so the callback only
 * learns success or failure. A ServerException from the call propagates out of doInBackground.
 */
package com.netease.mpay.receipt;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.login.account.ExLoginData;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.device.DeviceDataUploadRequest;

public class SubmitLoginTask extends AsyncTask2<Void> {

    /**
     * Final and set once in the constructor, so each run of this task uploads the same login data.
     */
    private final ExLoginData loginInfo;

    public SubmitLoginTask(Activity activity, String host, String deviceId, ExLoginData loginInfo, ResultCallback2<Void> callback) {
        super(activity, host, deviceId, callback);
        this.loginInfo = loginInfo;
    }

    protected Void submitLogin(TaskContext taskContext) throws ServerException {
        // The request takes the whole device record from the task context, so the device must be
        // registered before this runs.
        new ServerCall<Void>(activity, context, taskName).execute(new DeviceDataUploadRequest(taskContext.getDevice(), loginInfo));
        // The server's response is discarded.
        return null;
    }

    @Override
    protected Void doInBackground(TaskContext taskContext) throws ServerException {
        return submitLogin(taskContext);
    }
}
