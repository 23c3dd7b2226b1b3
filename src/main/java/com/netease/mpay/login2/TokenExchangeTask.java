/*
 * Sends an account name and a password in an EcardBalance request, with gameId and the guest
 * device id, and returns the PayChannelResp. The constructor assigns both fields and then calls
 * execute(), without calling prepare(). doInBackground builds the client and the request directly,
 * with no separate requestData step.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.EcardBalance;
import com.netease.mpay.server.response.PayChannelResp;

public class TokenExchangeTask extends AsyncTask2<PayChannelResp> {

    private String accountName;
    private String password;

    public TokenExchangeTask(Activity act, String gameId, String gameKey, String account, String pass, ResultCallback2<PayChannelResp> callback) {
        super(act, gameId, gameKey, callback);
        this.accountName = account;
        this.password = pass;
        this.execute();
    }

    @Override
    protected PayChannelResp doInBackground(TaskContext ctx) throws ServerException {
        ServerClient<PayChannelResp> client = new ServerClient<PayChannelResp>(activity, gameId, gameKey);
        EcardBalance request = new EcardBalance(gameId, ctx.getGuestInfo().deviceId, accountName, password);
        return client.request(request);
    }

}
