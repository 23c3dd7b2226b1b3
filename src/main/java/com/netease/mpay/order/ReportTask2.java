/*
 * Reports an event to the server in the background. The request carries the session's user id, the
 * auth token, device id, amount, event name and event data, and the task's result is always null.
 */
package com.netease.mpay.order;

import android.app.Activity;

import com.netease.mpay.login2.base.AsyncTask2;
import com.netease.mpay.login2.base.ResultCallback2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.order.EventReportRequest;

public class ReportTask2 extends AsyncTask2 {

    String authToken;
    String deviceId;
    int amount;
    String eventName;
    String eventData;

    public ReportTask2(Activity context, String guide, String caption, String authToken, String deviceId, int amount, String eventName, String eventData, ResultCallback2<Void> callback) {
        super(context, guide, caption, null);

        this.authToken = authToken;
        this.deviceId = deviceId;
        this.amount = amount;
        this.eventName = eventName;
        this.eventData = eventData;
        // the callback is set on the field rather than passed to super
        this.callback = callback;

        // Called after the fields and the callback are set, since fetch and the result delivery
        // depend on them.
        super.start();
    }

    @Override
    protected Object doInBackground(TaskContext ctx) throws ServerException {
        return fetch(ctx);
    }

    protected Void fetch(TaskContext ctx) throws ServerException {

        // Sends the session's userId where the other tasks here send its token; the response is
        // not read.
        new ServerClient<Void>(context, session, config)
                .send(new EventReportRequest(session, ctx.getSession().userId, authToken, deviceId, amount, eventName, eventData));

        // Success therefore delivers only null to the callback.
        return null;
    }
}
