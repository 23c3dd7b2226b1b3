/*
 * Reads the contract list of the logged-in account. It sends one ContractInfo request with the
 * device id and the session's user id and token, and returns the ItemListResp unchanged. The
 * polling flag only picks which base setup runs in the constructor.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.contract.ContractInfo;
import com.netease.mpay.server.response.ItemListResp;

/**
 * Reads the account's signed pay channels (the contract list), as the sign flow polls it after a
 * signing page or QR code.
 */
public class SignStatusQueryTask extends AuthenticatedTask<ItemListResp> {

    public SignStatusQueryTask(Activity activity, String appId, String appKey, boolean polling, ResultCallback2<ItemListResp> callback) {
        super(activity, appId, appKey, callback);
        // Polling runs use setup(), and single reads use setupNoCache().
        if (polling) {
            super.setup();
        } else {
            super.setupNoCache();
        }
    }

    @Override
    protected ItemListResp fetchData(TaskContext context) throws ServerException {
        // The session and the device both come from the base task context.
        return new ApiClient<ItemListResp>(activity, appId, appKey).send(new ContractInfo(context.getDevice().deviceId, session.userId, session.token));
    }
}
