/*
 * Starts a flow that fetches a user ticket for a UserTicketCallback. Only the callback's id,
 * registered with MpayManager's userTicketCallbacks, travels in the Intent, and the receiving page
 * looks the callback up again. dispatchResult turns the page's result into a success or failure
 * call before ending the page.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.MpayManager;
import com.netease.mpay.UserTicketCallback;
import com.netease.mpay.route.CbgLoginRoute;

public class UserTicketRequest extends AuthIntentData {

    public CbgLoginRoute sessionData;

    //回调Id
    public long ticketId;

    //回调接口
    public UserTicketCallback callback5;

    public UserTicketRequest(Intent data) {
        super(data);

        sessionData = CbgLoginRoute.fromIntent(data);

        ticketId = getLong(data, IntentExtraKey.USER_TICKET_CALLBACK_ID);
        // An id of -1 stands for no callback, the same value the other constructor stores when
        // callback5 is null.
        callback5 = (ticketId == -1 ? null : MpayManager.getInstance().userTicketCallbacks.get(ticketId));
    }

    public UserTicketRequest(IntentData.CommonData commonData, UserTicketCallback callback5, CbgLoginRoute sessionData) {
        super(commonData, null, null, false);
        this.sessionData = sessionData;
        this.ticketId = callback5 == null ? -1 : MpayManager.getInstance().userTicketCallbacks.register(callback5);
        this.callback5 = callback5;
    }

    @Override
    public void dispatchResult(Activity me, ActivityResult result) {
        if (callback5 != null) {
            if (result instanceof UserTicketResult) {
                String userTicket = ((UserTicketResult) result).userTicket;
                callback5.onSuccess(userTicket);
            }else if (result instanceof EmptyResult || result instanceof LoginCancelResult) {
                callback5.onFailure(4, "USER_CANCEL");
            } else {
                callback5.onFailure(3, result instanceof FailureResult ? ((FailureResult) result).reason : "UNKNOWN_ERROR");
            }
        }

        // Runs whether or not a callback exists.
        result.finishActivity(me);
    }

    @Override
    protected void fillBundle(Bundle b) {
        if (sessionData != null) {
            sessionData.saveToBundle(b);
        }
        if (ticketId != -1) {
            b.putLong(IntentExtraKey.USER_TICKET_CALLBACK_ID.ordinalText(), ticketId);
        }
    }

}
