/*
 * Builds a TiktokSendSmsRequest from the token and sends it in the background, then reports the
 * outcome through a three-way SendCallback. The base class receives a null ResultCallback2, and
 * onTaskResult delivers outcomes through SendCallback instead. The constructor assigns token and
 * callback before it calls execute(), so requestData reads fields that are already set. The device
 * key comes from the store's device info, and the device id comes from the context's guest info.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.TaskResult;
import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.LoginTypeHelper;
import com.netease.mpay.server.login.TiktokSendSmsRequest;
import com.netease.mpay.server.response.TokenResp;

public class ActionTask extends AsyncTask2<TokenResp> {
    private String token;
    private SendCallback callback;

    public ActionTask(Activity activity, String gameId, String gameKey, String token, SendCallback callback) {
        super(activity, gameId, gameKey, null);

        this.token = token;
        this.callback = callback;

        execute();
    }

    @Override
    protected TokenResp doInBackground(TaskContext ctx) throws ServerException {
        return requestData(ctx);
    }

    protected TokenResp requestData(AsyncTask2<TokenResp>.TaskContext ctx) throws ServerException {
        String deviceKey = ctx.store.getDeviceInfo().getUdid(activity);

        ServerClient<TokenResp> client = new ServerClient<TokenResp>(activity, gameId, gameKey);
        TiktokSendSmsRequest request = new TiktokSendSmsRequest(ctx.getGuestInfo().deviceId, token, deviceKey);
        return client.request(request);
    }

    @Override
    protected void onTaskResult(TaskResult result, ResultCallback2 resultCallback) {
        super.onTaskResult(result, resultCallback);
        // Branch order matters here. A retryable code goes to plain onFailure even when its
        // exception is a DataException, so only non-retryable failures can reach
        // onFailureWithData.
        if (result.success) {
            callback.onSuccess();
        } else if (LoginTypeHelper.isRetryable(result.code)) {
            callback.onFailure(result.message);
        } else if (result.exception instanceof ServerException.DataException) {
            callback.onFailureWithData(result.message, (ServerException.DataException) result.exception);
        } else {
            callback.onFailure(result.message);
        }
    }

    public interface SendCallback {
        public void onSuccess();

        public void onFailure(String msg);

        public void onFailureWithData(String msg, ServerException.DataException exception);
    }
}
