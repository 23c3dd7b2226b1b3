/*
 * Requests the simplified pay methods for a newly bound account and passes the response to the
 * given callback. The request sends the account id, the origin order id from the bus, and whether
 * local fingerprint pay is usable for that account.
 */
package com.netease.epay.sdk.pay.biz;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.BindAccount;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

public class GetAccountPayMethodBiz {

    public void execute(FragmentActivity activity, BindAccount bindAccount,NetCallback callback) {
        // An empty target account returns silently, so the callback is never invoked.
        if(TextUtils.isEmpty(bindAccount.toBindAccount)){
            return;
        }
        JSONObject params = new JsonBuilder().build();
        LogicUtil.jsonPut(params,"currentAccountId", bindAccount.toBindAccount);
        LogicUtil.jsonPut(params,"orderId", BaseData.getBus().originOrderId);
        boolean isFPUsable = LogicUtil.isSupportFingerPrint(activity, bindAccount.toBindAccount);
        LogicUtil.jsonPut(params,"localFingerPrintUsable", isFPUsable);
        HttpClient.startRequest("get_simplified_pay_method.htm", params,false,
                activity,callback);
    }
}
