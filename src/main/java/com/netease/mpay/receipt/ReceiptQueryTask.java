/*
 * Asks the server to recover data stored for this device. The DeviceInfo from the task context is
 * sent in a DeviceDataRecoveryRequest, and the RecoveryResponse goes to the callback. No priority
 * is set here and no session value is read.
 */
package com.netease.mpay.receipt;

import android.app.Activity;

import com.netease.mpay.account.model.DeviceInfo;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.device.DeviceDataRecoveryRequest;
import com.netease.mpay.server.response.device.RecoveryResponse;

public class ReceiptQueryTask extends AsyncTask2<RecoveryResponse> {

    public ReceiptQueryTask(Activity context, String host, String deviceId, ResultCallback2 callback) {
        super(context, host, deviceId, callback);
    }

    protected RecoveryResponse queryReceipt(TaskContext taskContext) throws ServerException {
        // Taken from the context when the task runs, not from the deviceId given to the
        // constructor.
        DeviceInfo deviceInfo = taskContext.deviceInfo();
        return new ServerCall<RecoveryResponse>(activity, context, taskName).execute(new DeviceDataRecoveryRequest(deviceInfo));
    }

    @Override
    protected RecoveryResponse doInBackground(TaskContext taskContext) throws ServerException {
        return queryReceipt(taskContext);
    }
}
