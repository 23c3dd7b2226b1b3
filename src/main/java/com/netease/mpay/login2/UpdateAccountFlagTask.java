/*
 * Sends a new on/off flag and remark for the signed-in account to the server using the session's
 * user id and token, then mirrors the server's answer into the locally stored account. fetchData
 * delegates to requestFlag, and the task is marked retryable.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.account.model.LoginAccount;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ApiClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.riskrequest.UpdateRlStatusRequest;
import com.netease.mpay.server.response.IntResp;

public class UpdateAccountFlagTask extends AuthenticatedTask<IntResp> {
    private boolean enabled;
    private String remark;
    public UpdateAccountFlagTask(Activity activity, String gameId, String appKey, boolean enabled, String remark, ResultCallback2<IntResp> callback) {
        super(activity, gameId, appKey, callback);
        super.setRetryable();
        this.enabled = enabled;
        this.remark = remark;
    }

    protected IntResp requestFlag(TaskContext state) throws ServerException {
        ApiClient<IntResp> client = new ApiClient<IntResp>(activity, gameId, appKey);
        IntResp resp = client.call(new UpdateRlStatusRequest(state.getDeviceInfo().deviceId, session.userId, session.token, enabled, remark));

        // Only values 0 and 1 map to a flag; e.g. value 1 stores relatedLoginEnabled = true, while
        // any other value leaves the stored account untouched and the response is still returned.
        Boolean status = null;
        if (resp.value == 0) {
            status = false;
        } else if (resp.value == 1) {
            status = true;
        }
        if (status != null) {
            LoginAccount account = state.owner.getAccountStore().getAccount(session.userId);
            account.relatedLoginEnabled = status;
            state.owner.getAccountStore().saveAccount(account, appKey, true);
        }
        return resp;
    }

    @Override
    protected IntResp fetchData(TaskContext state) throws ServerException {
        return requestFlag(state);
    }
}
