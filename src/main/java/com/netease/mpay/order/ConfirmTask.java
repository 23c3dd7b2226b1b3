/*
 * Checks whether an order is already paid and, if not, makes a second request, reporting through a
 * ConfirmCallback. fetch sends the paid check first. A false value leads to the status request,
 * whose EcardStatusResp becomes the result, while a true value yields null. The ResultCallback2
 * built in the constructor turns that null into onNull and a non-null response into onSuccess.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.orderrequest.EcardPaymentRequest;
import com.netease.mpay.server.request.order.OrderPaidRequest;
import com.netease.mpay.server.response.BooleanResp;
import com.netease.mpay.server.response.EcardStatusResp;

public class ConfirmTask extends AsyncTask2 {

    public interface ConfirmCallback {
        void onNull();
        void onSuccess(EcardStatusResp statusResp);
        void onError(ResultCallback2.ErrorCode code, String error);
    }

    private String authToken;
    private String deviceId;

    public ConfirmTask(Activity context, String guide, String caption, String authToken, String deviceId, final ConfirmCallback callback) {
        // The adapter is built before any field is set and reads only the final callback
        // parameter; a null callback drops every outcome.
        super(context, guide, caption, new ResultCallback2<EcardStatusResp>() {
            @Override
            public void onSuccess(EcardStatusResp statusResp) {
                if (callback == null) {
                    return;
                } else if (statusResp == null) {
                    callback.onNull();
                } else {
                    callback.onSuccess(statusResp);
                }
            }

            @Override
            public void onError(ResultCallback2.ErrorCode errorCode, String error) {
                if (callback != null) {
                    callback.onError(errorCode, error);
                }
            }
        });
        // Both fields are set before super.start() because fetch reads them.
        this.authToken = authToken;
        this.deviceId = deviceId;

        super.start();
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected EcardStatusResp fetch(TaskContext ctx) throws ServerException {

        String token = ctx.getSession().token;
        BooleanResp orderResp = new ServerClient<BooleanResp>(context, session, config)
                .send(new OrderPaidRequest(session, token, authToken, deviceId));
        // the second request is only made when the first one reports false
        if (!orderResp.value) {
            return new ServerClient<EcardStatusResp>(context, session, config)
                    .send(new EcardPaymentRequest(session, token, authToken, deviceId));
        } else {
            // The adapter reports this null through onNull.
            return null;
        }
    }

}
