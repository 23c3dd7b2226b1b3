/*
 * Sends an UnsignContract request of the given type for the signed-in user on this device, ignores
 * the response and returns null. setup runs in the constructor after type is stored.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.contract.UnsignContract;

public class UnbindTask2 extends AuthenticatedTask {
    int type;

    public UnbindTask2(Activity activity, String appId, String appKey, int type, ResultCallback2<Void> callback) {
        super(activity, appId, appKey, callback);
        this.type = type;
        setup();
    }

    protected Void doRequest(TaskContext context) throws ServerException {
        // The device id comes from the context, while userId and token come from the session
        // field.
        new ApiClient<Void>(activity, appId, appKey).send(new UnsignContract(context.getDevice().deviceId, session.userId, session.token, type));
        return null;
    }

    @Override
    protected Object fetchData(TaskContext context) throws ServerException {
        return doRequest(context);
    }
}
