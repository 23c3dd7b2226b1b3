/*
 * Creates a merchant-wallet sub order through add_merchantWallet_sub_order.htm, at most once per
 * successful creation, then hands control to the subclass through querySuccess or queryFailed. The
 * global BaseData.firstQueryCombinationEpayOrder flag controls whether a request is made. A
 * successful reply switches the order ids on the customer data bus to the sub order.
 */
package com.netease.epay.sdk.base_pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.CombinationEpayOrder;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

abstract public class QueryCombinationEpayOrder {

    public void query(FragmentActivity activity, BaseController controller) {
        // After a sub order has been created, later calls skip the network and report success at
        // once.
        if (!BaseData.firstQueryCombinationEpayOrder) {
            QueryCombinationEpayOrder.this.querySuccess();
            return;
        }
        CustomerDataBus queryBus;
        // The controller's bus is used when a controller is given, otherwise the global bus.
        if (controller != null) {
            queryBus = controller.getBus();
        } else {
            queryBus = BaseData.getBus();
        }
        JSONObject params = new JsonBuilder().bus(queryBus).build();
        // Saves the bus order id as the main order id before the request, because a successful
        // reply overwrites the bus id with the sub order id.
        PayData.mainOrderId = queryBus.orderId;
        HttpClient.startRequest("add_merchantWallet_sub_order.htm", params, false, activity,
                new NetCallback<CombinationEpayOrder>() {
                    @Override
                    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                        super.onUnhandledFail(activity, response);
                        // Runs the default failure handling first, then lets the subclass react.
                        QueryCombinationEpayOrder.this.queryFailed(response);
                    }

                    @Override
                    public void success(FragmentActivity activity, CombinationEpayOrder data) {
                        // Only a non-empty sub order id clears the flag and rewrites both bus ids.
                        // An empty id still calls querySuccess but changes nothing, so the next
                        // query asks again.
                        if (!TextUtils.isEmpty(data.merchantWalletSubOrderId)) {
                            BaseData.firstQueryCombinationEpayOrder = false;
                            queryBus.orderId = data.merchantWalletSubOrderId;
                            queryBus.originOrderId = queryBus.orderId;
                        }
                        QueryCombinationEpayOrder.this.querySuccess();
                    }
                });
    }

    abstract protected void querySuccess();

    abstract protected void queryFailed(NewBaseResponse lastError);
}
