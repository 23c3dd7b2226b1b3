/*
 * Creates a deposit order in the background and hands the DepositOrderResp to the callback. The
 * request uses the session token, auth token, device id, amount, extra info and test flag.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.DepositOrderRequest;
import com.netease.mpay.server.response.DepositOrderResp;

public class DepositTask extends AsyncTask2 {

    private String authToken;
    private String deviceId;
    private int amount;
    private String extraInfo;
    private Boolean isTest;

    public DepositTask(Activity context, String guide, String caption, String authToken, String deviceId, int amount, String extraInfo, Boolean isTest, ResultCallback2<DepositOrderResp> callback) {
        super(context, guide, caption, callback);

        this.authToken = authToken;
        this.deviceId = deviceId;
        this.amount = amount;
        // A null extraInfo is sent as an empty string. isTest is a boxed Boolean stored as given,
        // so a null flag reaches the request unchanged.
        this.extraInfo = extraInfo == null ? "" : extraInfo;
        this.isTest = isTest;

        // Started after the fields are assigned, since fetch reads them.
        super.start();
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected DepositOrderResp fetch(TaskContext ctx) throws ServerException {

        return new ServerClient<DepositOrderResp>(context, session, config)
                .send(new DepositOrderRequest(session, ctx.getSession().token, authToken, deviceId, amount, extraInfo, isTest));
    }

}
