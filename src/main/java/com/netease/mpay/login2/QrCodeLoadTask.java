/*
 * Fetches a contract credential for the signed-in user and returns it unchanged, without drawing
 * an image. The type is fixed at construction. setExtra switches the request from ApplyContract to
 * ApplyAndPayContract, which carries the extra string, and has to be called before the task runs.
 */
package com.netease.mpay.login2;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.contract.ApplyAndPayContract;
import com.netease.mpay.server.contract.ApplyContract;
import com.netease.mpay.server.response.AccountCredential;

public class QrCodeLoadTask extends AuthenticatedTask {
    private int type;
    private String extra;

    public QrCodeLoadTask(Activity activity, String appId, String appKey, int type, ResultCallback2<AccountCredential> callback) {
        super(activity, appId, appKey, callback);
        this.type = type;
        this.extra = null;
        setup();
    }

    public QrCodeLoadTask setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    protected AccountCredential doRequest(TaskContext context) throws ServerException {
        // extra starts as null in the constructor, and null or empty keeps ApplyContract; the
        // device id comes from the context, while userId and token come from the session field.
        return new ApiClient<AccountCredential>(activity, appId, appKey).send(TextUtils.isEmpty(extra) ? new ApplyContract(context.getDevice().deviceId, session.userId, session.token, type) : new ApplyAndPayContract(context.getDevice().deviceId, session.userId, session.token, type, extra));
    }


    @Override
    protected Object fetchData(TaskContext context) throws ServerException {
        return doRequest(context);
    }
}
