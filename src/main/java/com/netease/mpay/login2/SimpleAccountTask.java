/*
 * Runs one background server query: it sends the game id, account and password as a
 * QrCodeQueryRequest and returns the parsed QrCodeResult. The listener is handed to the base task,
 * which the constructor switches to progress mode. It has the same shape as AccountRequestTask,
 * but with no extra string and different request and response types.
 */
package com.netease.mpay.login2;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerCall;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.QrCodeQueryRequest;
import com.netease.mpay.server.response.QrCodeResult;

public class SimpleAccountTask extends AsyncTask2<QrCodeResult> {
    private String account;
    private String password;

    public SimpleAccountTask(Activity activity, String sessionKey, String gameId, String account, String password, ResultCallback2<QrCodeResult> listener ) {
        super(activity, sessionKey, gameId, listener);
        super.useProgressMode();
        this.account = account;
        this.password = password;
    }

    protected QrCodeResult fetch(TaskContext taskContext) throws ServerException{
        // Any ServerException from the call passes unchanged to the caller of runInBackground.
        return new ServerCall<QrCodeResult>(activity, gameId, loginType).execute(new QrCodeQueryRequest(gameId, account, password));
    }

    @Override
    protected QrCodeResult runInBackground(TaskContext taskContext) throws ServerException {
        return fetch(taskContext);
    }
}
