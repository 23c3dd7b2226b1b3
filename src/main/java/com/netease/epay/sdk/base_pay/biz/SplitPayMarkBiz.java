/*
 * Builds the request body from JsonBuilder's bizType, adds payMethod splitPay and, when a split
 * info is given, its redirectUrl, then sends the body to split_pay_mark.htm. The answer goes to
 * the caller's callback.
 */
package com.netease.epay.sdk.base_pay.biz;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.SplitInfo;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Tells the server the order goes on as a split payment (the page that started the SDK pays it in
 * parts).
 */
public class SplitPayMarkBiz {

    public void execute(FragmentActivity activity, SplitInfo splitInfo, NetCallback callback) {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "payMethod", "splitPay");
        // A null splitInfo still sends the request, just without redirectUrl.
        if (splitInfo != null) {
            LogicUtil.jsonPut(params, "redirectUrl", splitInfo.redirectUrl);
        }
        HttpClient.startRequest("split_pay_mark.htm", params, false, activity, callback);
    }
}
