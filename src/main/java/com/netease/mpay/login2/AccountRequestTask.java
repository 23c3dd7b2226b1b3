/*
 * Runs one server query in the background: it sends the game id, account, password and extra
 * string as a QrcodeQueryRequest and returns the parsed QrCodeStatusResp. The listener is handed
 * to the base task, and the constructor switches that task to progress mode. runInBackground only
 * delegates to fetch.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.QrcodeQueryRequest;
import com.netease.mpay.server.response.QrCodeStatusResp;

public class AccountRequestTask extends AsyncTask2<QrCodeStatusResp> {
    private String account;
    private String password;
    private String extra;

    public AccountRequestTask(Activity activity, String sessionKey, String gameId, String account, String password, String extra, ResultCallback2<QrCodeStatusResp> listener ) {
        super(activity, sessionKey, gameId, listener);
        super.useProgressMode();
        this.account = account;
        this.password = password;
        this.extra = extra;
    }

    protected QrCodeStatusResp fetch(TaskContext taskContext) throws ServerException{
        // A new ServerCall is built on each call, using the loginType field inherited from the
        // base task. Any ServerException it throws passes unchanged to the caller of
        // runInBackground.
        return new ServerCall<QrCodeStatusResp>(activity, gameId, loginType).execute(new QrcodeQueryRequest(gameId, account, password, extra));
    }

    @Override
    protected QrCodeStatusResp runInBackground(TaskContext taskContext) throws ServerException {
        return fetch(taskContext);
    }
}
