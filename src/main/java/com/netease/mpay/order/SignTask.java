/*
 * Sends one payment request for an order in the background and passes the TokenResp to the
 * callback. The request is built from the user id, the session token and the order id.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.YunshanfuPayment;
import com.netease.mpay.server.response.TokenResp;

public class SignTask extends AsyncTask2 {

    private String userId;
    private String orderId;

    public SignTask(Activity context, String guide, String caption, String userId, String orderId, ResultCallback2<TokenResp> callback) {
        super(context, guide, caption, callback);

        this.userId = userId;
        this.orderId = orderId;

        // Called after both fields are set, because fetch reads them.
        super.start();
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected TokenResp fetch(TaskContext ctx) throws ServerException {

        // The user id comes before the session token here, unlike the tasks that put the session
        // token first.
        return new ServerClient<TokenResp>(context, session, config).send(new YunshanfuPayment(session, userId, ctx.getSession().token, orderId));
    }

}
