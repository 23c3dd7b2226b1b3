/*
 * Sends an AlipayVerifyRequest with the name, ID number, phone and bizId under the current session
 * token, and returns the AlipayVerifyResponse to the callback given at construction. The four
 * inputs are fixed in the constructor and sent unchanged. The session token is read from the task
 * context only when the request is built.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.realname.AlipayVerifyRequest;
import com.netease.mpay.server.response.AlipayVerifyResponse;

public class UpdateIdentityTask extends AsyncTask2<AlipayVerifyResponse> {
    private final String name;
    private final String idNumber;
    private final String phone;
    private final String bizId;

    public UpdateIdentityTask(Activity activity, String appId, String appKey, String name, String idNumber, String phone, String bizId, ResultCallback2<AlipayVerifyResponse> callback) {
        super(activity, appId, appKey, callback);
        this.name = name;
        this.idNumber = idNumber;
        this.phone = phone;
        this.bizId = bizId;
    }

    protected AlipayVerifyResponse doRequest(TaskContext context) throws ServerException {
        return (AlipayVerifyResponse) new ApiClient<>(activity, appId, appKey)
                .send(new AlipayVerifyRequest(context.getSession().token, name, idNumber, phone, bizId));
    }

    @Override
    protected AlipayVerifyResponse doInBackground(TaskContext context) throws ServerException {
        return doRequest(context);
    }
}
