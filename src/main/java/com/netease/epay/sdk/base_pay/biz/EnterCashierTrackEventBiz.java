/*
 * Sends an ENTER_CASHIER tracking event. execute puts only cashierName into the monitor data, then
 * the inherited startRequest builds the request body from this class's prepareParams.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class EnterCashierTrackEventBiz extends TrackEventBiz {

    @Override
    public void execute(FragmentActivity activity, String cashierName) {
        JSONObject monitor = new JSONObject();
        LogicUtil.jsonPut(monitor, "cashierName", cashierName);
        startRequest(activity, monitor);
    }

    @Override
    protected JSONObject prepareParams() {
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params, "event", "ENTER_CASHIER");
        return params;
    }
}
